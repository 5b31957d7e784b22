/*
 * Plain mutable holder; looping stays false unless it is set after construction.
 */
package com.cyvozo.medialib;

/**
 * 播放器要播的视频：地址和是否循环播放。
 */
public class VideoDataSource {

    public String url;
    public boolean looping;

    public VideoDataSource(String url) {
        this.url = url;
    }
}
