/*
 * Immutable request body reporting a video that would not play, built in one constructor call.
 */
package com.cyvozo.braintrain.api.model.ReqBean;

/**
 * 视频无法播放: the failure text and the flag.
 */
public class VideoUnableInfoReqBean {
    private String info;
    private boolean videoUnable;

    public VideoUnableInfoReqBean(String info, boolean videoUnable) {
        this.info = info;
        this.videoUnable = videoUnable;
    }
}
