/*
 * Builds a play button, a back button and a bottom bar (time label plus seek bar) over the
 * VideoPlayer's texture, and routes taps to the player. The play button, and a tap on a playing
 * video, go to onStartClick. The back button goes to the event listener, and releasing the seek
 * bar seeks by percent. The player calls onStateChanged and onProgress to refresh these views, so
 * the views only show state and never change it themselves.
 */
package com.cyvozo.medialib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * 标准播放器界面：中间的开始按钮，顶栏（返回），底栏（时间和进度条），子 View 都在代码里建。
 * 点画面暂停。
 */
public class JzvdStd extends VideoPlayer {

    /**
     * 是否显示顶栏
     */
    public static boolean showActionBar = true;
    /**
     * 是否显示底栏
     */
    public static boolean showToolBar = true;

    public ImageView startButton;
    private ImageView backButton;
    private LinearLayout toolBar;
    private TextView timeText;
    private SeekBar seekBar;

    public JzvdStd(Context context) {
        this(context, null);
    }

    public JzvdStd(Context context, AttributeSet attrs) {
        // super adds the TextureView first, so every view added here is drawn above the video.
        super(context, attrs);
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartClick();
            }
        });

        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // eventListener must be set through setEventListener before the back button is
                // tapped, because it is not checked for null.
                eventListener.showBackDialog();
            }
        });

        toolBar = new LinearLayout(context);
        toolBar.setGravity(Gravity.CENTER_VERTICAL);
        timeText = new TextView(context);
        timeText.setTextColor(Color.WHITE);
        toolBar.addView(timeText);
        seekBar = new SeekBar(context);
        // Zero width with weight 1 lets the seek bar take whatever width the time label leaves.
        toolBar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(toolBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only releasing a drag seeks. The SeekBar's default maximum of 100 makes its
                // progress a percent, the same scale that onProgress writes back.
                seekToPercent(seekBar.getProgress());
            }
        });

        // 播放中点画面暂停，开始按钮随之出现
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == STATE_PLAYING) {
                    onStartClick();
                }
            }
        });
        // Called last, once every child exists, to set the starting visibilities; the parent
        // constructor never calls setState.
        onStateChanged(STATE_IDLE);
    }

    @Override
    protected void onStateChanged(int state) {
        // The play button is hidden while playing or preparing. It shows in every other state, so
        // a tap can start, resume or restart.
        startButton.setVisibility(state == STATE_PLAYING || state == STATE_PREPARING ? GONE : VISIBLE);
        // The static flags are read on every state change, so a new value shows up at the next
        // change, not at once.
        backButton.setVisibility(showActionBar ? VISIBLE : GONE);
        toolBar.setVisibility(showToolBar ? VISIBLE : GONE);
        seekBar.setVisibility(seekBarVisibility);
    }

    @Override
    protected void onProgress(int percent, long position, long duration) {
        seekBar.setProgress(percent);
        timeText.setText(format(position) + " / " + format(duration));
    }

    private static String format(long ms) {
        // Minutes are not wrapped into hours; for example, 3725000 ms gives 62:05.
        return String.format(Locale.US, "%02d:%02d", ms / 60000, ms / 1000 % 60);
    }
}
