/*
 * A header for a pull-to-refresh layout built from RefreshHeader. It is a centred horizontal
 * LinearLayout holding a single spinning progress bar. Every constructor builds the bar in
 * initView. The bar's timing is changed through reflection on a private field, and a failure there
 * is ignored. Pull, release, state and finish callbacks are all empty, so the header looks the
 * same throughout a refresh. It reports the Translate spinner style and returns itself as its
 * view.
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

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.cyvozo.braintrain.R;

import java.lang.reflect.Field;

public class PullRefreshHeader extends LinearLayout implements RefreshHeader {

    public PullRefreshHeader(Context context) {
        super(context);
        initView(context);
    }

    public PullRefreshHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PullRefreshHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The bar is not stored in a field: once added as a child, nothing else here refers to it.
     */
    private void initView(Context context) {
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.HORIZONTAL);

        int progressSize = 30;
        // 30 dp becomes the square size of the spinner in pixels, so 90 px at density 3.0.
        progressSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, progressSize, getResources().getDisplayMetrics());

        ProgressBar progressBar = new ProgressBar(context);
        // Sets the private mDuration to 1000 before the custom indeterminate drawable is applied.
        setProgressDuration(progressBar, 1000);
        progressBar.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.pull_refresh_progress_drawable));
        LinearLayout.LayoutParams lpProgress = new LinearLayout.LayoutParams(progressSize,progressSize );
        addView(progressBar, lpProgress);

        int minHeight = 80;
        // Keeps the header at least 80 dp tall even while the spinner is smaller, which is 240 px
        // at density 3.0.
        minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minHeight, getResources().getDisplayMetrics());
        setMinimumHeight(minHeight);
    }

    /**
     * Writes duration into the field named mDuration on the bar's runtime class. Any exception,
     * such as a missing field, is swallowed and leaves the bar unchanged.
     */
    private void setProgressDuration(ProgressBar progressBar, int duration) {
        try {
            Field durationField = progressBar.getClass().getDeclaredField("mDuration");
            durationField.setAccessible(true);
            durationField.setInt(progressBar, duration);
            durationField.setAccessible(false);
        } catch (Exception e) {
        }
    }


    @Override
    public void onPulling(float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onReleasing(float percent, int offset, int height, int maxDragHeight) {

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
        // The header is its own view, so the refresh layout places this LinearLayout directly.
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate is the header's spinner style for the refresh layout.
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(@ColorInt int... colors) {

    }


    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        // Returns 0 for both successful and failed refreshes.
        return 0;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {

    }


}
