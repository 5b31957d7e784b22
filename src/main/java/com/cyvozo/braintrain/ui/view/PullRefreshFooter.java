/*
 * A footer for a pull-to-refresh layout built from RefreshFooter. It is a centred vertical
 * LinearLayout that holds a spinning progress bar above a "no more" text, and that text starts
 * hidden. The views are built in code in initView, which every constructor calls. A private
 * ProgressBar field is set through reflection to change the spinner's timing, and any failure
 * there is ignored. The layout's callbacks have empty bodies here, so the footer's look does not
 * change with drag progress or state. getSpinnerStyle reports Translate, and getView returns the
 * footer itself.
 */
package com.cyvozo.braintrain.ui.view;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.cyvozo.braintrain.R;

import java.lang.reflect.Field;

/**
 * 自定义刷新脚部
 */
public class PullRefreshFooter extends LinearLayout implements RefreshFooter {
    /**
     * Kept as a field, along with tipView, so both stay reachable after initView returns.
     */
    private ProgressBar progressBar;

    /**
     * Added with GONE visibility, so at first it takes no space and only the spinner shows.
     */
    private TextView tipView;

    public PullRefreshFooter(Context context) {
        super(context);
        initView(context);
    }

    public PullRefreshFooter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PullRefreshFooter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);

        // 30 dp is converted to pixels for the display: at density 3.0 this gives 90 px, and the
        // cast truncates any fraction.
        int progressSize = 30;
        progressSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, progressSize, getResources().getDisplayMetrics());
        // The text row is given the same pixel height as the spinner's square.
        final int tipHeight = progressSize;

        progressBar = new ProgressBar(context);
        // Reflection is used because the ProgressBar API offers no setter for this timing value.
        setProgressDuration(progressBar, 1000);
        progressBar.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.pull_refresh_progress_drawable));
        LinearLayout.LayoutParams lpProgress = new LinearLayout.LayoutParams(progressSize,progressSize );
        addView(progressBar, lpProgress);

        LinearLayout.LayoutParams lpTipView = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,tipHeight);
        tipView = new TextView(context);
        tipView.setGravity(Gravity.CENTER);
        tipView.setTextColor(ContextCompat.getColor(context, R.color.black_4a));
        tipView.setText(R.string.no_more);
        addView(tipView, lpTipView);
        // Hidden after it is added to the layout. Making it VISIBLE shows the text below the
        // spinner without re-adding anything.
        tipView.setVisibility(GONE);

        int minHeight = 80;
        // 80 dp sets the footer's minimum height, which is 240 px at density 3.0.
        minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minHeight, getResources().getDisplayMetrics());
        setMinimumHeight(minHeight);
    }

    /**
     * Looks up the field named mDuration on the runtime class of the given bar and writes the int
     * to it. If the field is missing or cannot be written, the exception is swallowed and the bar
     * keeps its own value.
     */
    private void setProgressDuration(ProgressBar progressBar, int duration) {
        try {
            Field durationField = progressBar.getClass().getDeclaredField("mDuration");
            durationField.setAccessible(true);
            durationField.setInt(progressBar, duration);
            // Clears the accessible flag again once the write has succeeded.
            durationField.setAccessible(false);
        } catch (Exception e) {
        }
    }

    @Override
    public void onInitialized(RefreshKernel refreshKernel, int height, int maxDragHeight) {

    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int height) {

    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate is the footer's spinner style for the refresh layout.
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(@ColorInt int... colors) {

    }


    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        // Returns 0 whether or not loading succeeded.
        return 0;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        // Horizontal drags are declined, and onHorizontalDrag is left empty to match.
        return false;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {

    }

    @Override
    public void onPullingUp(float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onPullReleasing(float percent, int offset, int height, int maxDragHeight) {

    }

}
