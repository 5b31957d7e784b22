/*
 * Runs a state machine (IDLE, PREPARING, PLAYING, PAUSED, COMPLETE, ERROR) over one media
 * interface that all players share. A tap calls onStartClick. startVideo binds the shared
 * interface to this player and prepares it, and the interface calls back onPrepared, onCompletion
 * or onError. While playing, a main-thread task polls every 500 ms, feeds onProgress and reports
 * percent changes to the listener. Positions are saved per URL on pause and release and removed on
 * completion. setMediaInterface and setEventListener must be called before any start.
 */
package com.cyvozo.medialib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.cyvozo.medialib.media.SystemMediaInterface;

/**
 * 播放器：TextureView 上经 SystemMediaInterface 播放 VideoDataSource，播放中按百分比回报进度，
 * 记住每个视频上次播放到的位置。同一时间只有一个播放器在播（current），静态方法作用于它。
 */
public class VideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {

    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_COMPLETE = 4;
    public static final int STATE_ERROR = 5;

    /**
     * 为 true 时，不在 wifi 下开始播放会回调 showNotWifiTip
     */
    public static boolean wifiTipEnabled = false;
    /**
     * 进度条的 visibility（View.VISIBLE / GONE ...）
     */
    public static int seekBarVisibility = View.VISIBLE;
    /**
     * 画面显示方式：0 保持比例居中，1 铺满播放器
     */
    private static int videoImageDisplayType = 0;
    /**
     * Shared by every player. Only the player held in current may drive it, and it must be set
     * before any video starts.
     */
    private static SystemMediaInterface mediaInterface;
    /**
     * The player started last; startVideo replaces it and releaseAll clears it.
     */
    private static VideoPlayer current;

    public VideoDataSource dataSource;
    /**
     * setUp 传入的屏幕模式
     */
    public int screen;
    public int state = STATE_IDLE;
    protected VideoEventListener eventListener;

    /**
     * True from onPrepared until an error or a new start. Seeking, saving the position and
     * resuming through play all require it.
     */
    private boolean prepared;
    /**
     * Set to -1 on each start so the first tick is always reported, even at 0.
     */
    private int lastPercent;
    /**
     * Null until the texture becomes available, and null again after it is destroyed.
     */
    private Surface surface;
    private final TextureView textureView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Leaving PLAYING ends the chain of reposts here, even if a pending post was not
            // removed.
            if (state != STATE_PLAYING) {
                return;
            }
            long duration = mediaInterface.getDuration();
            // While the duration is unknown or zero, no percent is computed, but polling
            // continues.
            if (duration > 0) {
                long position = mediaInterface.getCurrentPosition();
                // 100 只在播放完成时回报
                int percent = (int) Math.min(99, position * 100 / duration);
                onProgress(percent, position, duration);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    eventListener.onProgressChanged(percent);
                }
            }
            handler.postDelayed(this, 500);
        }
    };

    public VideoPlayer(Context context) {
        this(context, null);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public static void setMediaInterface(SystemMediaInterface mediaInterface) {
        VideoPlayer.mediaInterface = mediaInterface;
    }

    public static void setVideoImageDisplayType(int type) {
        videoImageDisplayType = type;
    }

    public static void pausePlayback() {
        if (current != null) {
            current.pause();
        }
    }

    public static void resumePlayback() {
        if (current != null) {
            current.resume();
        }
    }

    /**
     * 记下播放位置，释放播放器
     */
    public static void releaseAll() {
        if (current != null) {
            // The position is saved before the state changes, because savePosition only saves in
            // PLAYING or PAUSED.
            current.savePosition();
            current.handler.removeCallbacks(current.progressTask);
            current.setState(STATE_IDLE);
            current = null;
        }
        if (mediaInterface != null) {
            // The interface is released even when no player is current.
            mediaInterface.release();
        }
    }

    public void setUp(VideoDataSource dataSource, int screen) {
        this.dataSource = dataSource;
        this.screen = screen;
        // Does not touch the media interface, so a current player keeps its MediaPlayer until the
        // next start or releaseAll.
        setState(STATE_IDLE);
    }

    public void setEventListener(VideoEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * 开始按钮：播放中暂停，暂停时继续，其余从头准备播放
     */
    protected void onStartClick() {
        if (state == STATE_PLAYING) {
            pause();
        } else if (state == STATE_PAUSED) {
            resume();
        } else if (state != STATE_PREPARING) {
            startVideo();
        }
    }

    private void startVideo() {
        if (current != this) {
            // Saves the previous player's position and returns it to IDLE before this player takes
            // the shared interface.
            releaseAll();
        }
        current = this;
        if (wifiTipEnabled && !isWifi()) {
            eventListener.showNotWifiTip();
        }
        prepared = false;
        lastPercent = -1;
        setState(STATE_PREPARING);
        // prepare creates a new MediaPlayer, so the surface has to be attached after it. A null
        // surface passed here is replaced once onSurfaceTextureAvailable runs.
        mediaInterface.prepare(this, dataSource);
        mediaInterface.setSurface(surface);
    }

    public void onPrepared() {
        prepared = true;
        resizeVideo();
        long last = positions().getLong(dataSource.url, 0);
        // A saved position is used only if it lies inside this video; one at or past the end means
        // playback starts from zero.
        if (last > 0 && last < mediaInterface.getDuration()) {
            mediaInterface.seekTo(last);
            eventListener.showLastPosition(last);
        }
        // 准备中被暂停的，等 resume 再播
        if (state == STATE_PREPARING) {
            play();
        }
    }

    public void onCompletion() {
        handler.removeCallbacks(progressTask);
        // Removes the saved position so the next start plays from the beginning.
        positions().edit().remove(dataSource.url).apply();
        // The state is set before the final progress call, so subclasses see COMPLETE together
        // with 100.
        setState(STATE_COMPLETE);
        long duration = mediaInterface.getDuration();
        onProgress(100, duration, duration);
        eventListener.onProgressChanged(100);
    }

    public void onError() {
        handler.removeCallbacks(progressTask);
        // The interface has already released its MediaPlayer before calling this method, so
        // prepared must be cleared here.
        prepared = false;
        setState(STATE_ERROR);
        eventListener.reportVideoUnable();
    }

    protected void seekToPercent(int percent) {
        if (prepared && (state == STATE_PLAYING || state == STATE_PAUSED)) {
            // For example, 25 percent of a 200000 ms duration seeks to 50000 ms.
            mediaInterface.seekTo(mediaInterface.getDuration() * percent / 100);
        }
    }

    private void play() {
        mediaInterface.start();
        setState(STATE_PLAYING);
        // Removing the task before posting it keeps a single polling chain, even when play runs
        // twice.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    private void pause() {
        if (state == STATE_PLAYING) {
            // The position is saved while the state is still PLAYING, which savePosition requires.
            savePosition();
            mediaInterface.pause();
            setState(STATE_PAUSED);
        } else if (state == STATE_PREPARING) {
            // Pausing during preparation only changes the state. onPrepared then skips play, and
            // the media stays prepared but not started.
            setState(STATE_PAUSED);
        }
    }

    private void resume() {
        if (state == STATE_PAUSED) {
            if (prepared) {
                play();
            } else {
                // The media is not prepared yet. Going back to PREPARING lets onPrepared start
                // playback when it arrives.
                setState(STATE_PREPARING);
            }
        }
    }

    private void savePosition() {
        if (prepared && (state == STATE_PLAYING || state == STATE_PAUSED)) {
            // Keyed by URL, so two players with the same URL share one saved position.
            positions().edit().putLong(dataSource.url, mediaInterface.getCurrentPosition()).apply();
        }
    }

    private SharedPreferences positions() {
        return getContext().getSharedPreferences("medialib_last_position", Context.MODE_PRIVATE);
    }

    private boolean isWifi() {
        NetworkInfo info = ((ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private void resizeVideo() {
        int width = getWidth();
        int height = getHeight();
        int videoWidth = mediaInterface.getVideoWidth();
        int videoHeight = mediaInterface.getVideoHeight();
        LayoutParams params = (LayoutParams) textureView.getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        // Type 0 keeps the aspect ratio. Any other type, or an unknown size, leaves the texture
        // filling the player.
        if (videoImageDisplayType == 0 && width > 0 && height > 0 && videoWidth > 0 && videoHeight > 0) {
            // Compares aspect ratios by cross-multiplying. For example, with a 1080x1920 player
            // and a 1920x1080 video, 1920*1920 > 1080*1080, so the video is wider and its height
            // becomes 1080*1080/1920 = 607, centred by Gravity.CENTER.
            if (videoWidth * height > width * videoHeight) {
                params.height = width * videoHeight / videoWidth;
            } else {
                params.width = height * videoWidth / videoHeight;
            }
        }
        textureView.setLayoutParams(params);
    }

    protected void setState(int state) {
        this.state = state;
        onStateChanged(state);
    }

    /**
     * 子类按状态刷新界面
     */
    protected void onStateChanged(int state) {
    }

    /**
     * 子类刷新进度显示
     */
    protected void onProgress(int percent, long position, long duration) {
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        // Only the current player feeds the shared MediaPlayer; any other player keeps the surface
        // for a later start.
        if (current == this) {
            mediaInterface.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (current == this) {
            mediaInterface.setSurface(null);
        }
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
