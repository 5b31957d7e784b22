/*
 * Owns at most one MediaPlayer at a time. prepare releases the old player, creates a new one for
 * the given player and data source, and starts preparing it asynchronously. The MediaPlayer's
 * callbacks are forwarded to the player passed to the last prepare. The other methods pass
 * straight through and need a MediaPlayer created by prepare; only setSurface and release accept
 * it being null.
 */
package com.cyvozo.medialib.media;

import android.media.MediaPlayer;
import android.view.Surface;

import com.cyvozo.medialib.VideoDataSource;
import com.cyvozo.medialib.VideoPlayer;

/**
 * 用系统 MediaPlayer 播放，把准备好、播放完成、出错回报给正在播放的 VideoPlayer。
 */
public class SystemMediaInterface implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private MediaPlayer mediaPlayer;
    private VideoPlayer player;

    public void prepare(VideoPlayer player, VideoDataSource dataSource) {
        // The old MediaPlayer is released before the callback target is replaced.
        release();
        this.player = player;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(dataSource.looping);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(dataSource.url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A failure while setting the source or starting preparation goes through onError, so
            // the player ends in ERROR just as it does for a playback failure.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void start() {
        mediaPlayer.start();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void seekTo(long position) {
        // Cast to int because MediaPlayer.seekTo takes milliseconds as an int.
        mediaPlayer.seekTo((int) position);
    }

    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    public int getVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    public void setSurface(Surface surface) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        player.onPrepared();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        player.onCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Releases before telling the player. Returning true marks the error as handled, so no
        // completion callback follows it.
        release();
        player.onError();
        return true;
    }
}
