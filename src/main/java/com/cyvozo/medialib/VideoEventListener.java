package com.cyvozo.medialib;

/**
 * 播放器回报给页面的事件
 */
public interface VideoEventListener {

    /**
     * 播放进度（百分比），播放中不超过 99，播放完成时为 100
     */
    void onProgressChanged(int percent);

    /**
     * 这个视频上次播放到的位置（毫秒），播放从这里继续
     */
    void showLastPosition(long position);

    /**
     * 开始播放时不在 wifi 下（VideoPlayer.wifiTipEnabled 为 true 时）
     */
    void showNotWifiTip();

    /**
     * 视频无法播放
     */
    void reportVideoUnable();

    /**
     * 点了播放器顶栏的返回
     */
    void showBackDialog();
}
