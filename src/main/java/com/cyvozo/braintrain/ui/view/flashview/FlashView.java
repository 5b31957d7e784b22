/*
 * A banner carousel. It inflates a layout holding a LoopViewPager and a row for indicator dots.
 * setPages wraps the banner list in an ImagePagerAdapter, hands it to the pager with a loop flag,
 * and rebuilds the dots. Dots and auto play exist only when there is more than one page. Auto play
 * posts a task on this view that moves the pager one item forward every intervalMillis, and the
 * task reposts itself while autoPlaying stays true. A finger down pauses it, lifting or cancelling
 * resumes it if startAutoPlay was called earlier, and detaching from the window stops it.
 */
package com.cyvozo.braintrain.ui.view.flashview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvozo.braintrain.R;
import com.cyvozo.braintrain.util2.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class FlashView extends FrameLayout {

    private LoopViewPager viewPager;
    private LinearLayout tipsLayout;

    /**
     * True only when the last setPages call had more than one banner. It gates the dots, the page
     * listener and auto play.
     */
    private boolean loopEnabled;
    private int pageCount = 1;
    private boolean autoPlaying;
    /**
     * Remembers that auto play was asked for. stopAutoPlay does not clear it, so a finger lift can
     * resume play after a touch paused it.
     */
    private boolean autoPlayRequested;
    /**
     * Used both as the first delay after startAutoPlay and as the gap between later steps.
     */
    private long intervalMillis = 5000L;  //banner自动轮播时间间隔


    private AutoPlayTask autoPlayTask;

    public FlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.flash_view, this, true);
        viewPager = v.findViewById(R.id.viewPager);
        tipsLayout = v.findViewById(R.id.tips);
        // A single instance is created so that removeCallbacks in stopAutoPlay matches the exact
        // runnable that was posted.
        autoPlayTask = new AutoPlayTask(this);
    }

    public void setPages(List<BannerModel> bannerModels) {
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(getContext(), bannerModels);
        // bannerModels must not be null. With one page or none, loopEnabled is false, so no dots
        // are drawn and startAutoPlay returns early.
        this.pageCount = bannerModels.size();
        loopEnabled = pageCount > 1;
        viewPager.setLoopAdapter(pagerAdapter, loopEnabled);
        updateIndicators();
    }

    public void updateIndicators() {
        //展示指示图标
        tipsLayout.removeAllViews();
        if (loopEnabled) {
            final ImageView[] indicators = new ImageView[pageCount];
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not dp.
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            //循环添加需要展示的指示图标
            for (int i = 0; i < pageCount; i++) {
                ImageView imageView = new ImageView(getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtil.dpToPx(11.0), DensityUtil.dpToPx(4.0));
                imageView.setLayoutParams(params);
                indicators[i] = imageView;
                // The first dot starts selected because setLoopAdapter moves the pager to item
                // realCount, and with 3 pages 3 % 3 = 0.
                if (i == 0) {
                    indicators[i].setBackgroundResource(R.drawable.home_dot_selected);
                } else {
                    indicators[i].setBackgroundResource(R.drawable.home_dot);
                }
                tipsLayout.addView(indicators[i], layoutParams);
            }
            //为viewpager添加监听，根据当前真实的位置动态改变指示图标的颜色
            viewPager.clearOnPageChangeListeners();
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // loopEnabled is read when the event fires, so a listener left from an earlier
                    // multi-page list does nothing after setPages switches looping off.
                    if (!loopEnabled) {
                        return;
                    }
                    // Maps the pager position to a dot: with 3 dots, position 7 selects dot 1.
                    int newSelected = position % indicators.length;
                    for (int i = 0, length = indicators.length; i < length; i++) {
                        if (i == newSelected) {
                            indicators[i].setBackgroundResource(R.drawable.home_dot_selected);
                        } else {
                            indicators[i].setBackgroundResource(R.drawable.home_dot);
                        }
                    }
                }
            });
        }
    }

    /**
     * 自动轮播任务
     */
    private static class AutoPlayTask implements Runnable {

        /**
         * Held weakly so that a posted task does not keep the view reachable.
         */
        private final WeakReference<FlashView> viewReference;

        AutoPlayTask(FlashView view) {
            viewReference = new WeakReference<>(view);
        }

        @Override
        public void run() {
            FlashView view = viewReference.get();

            // The chain ends here once stopAutoPlay has cleared autoPlaying, even if a post was
            // already running.
            if (view != null
                    && view.viewPager != null
                    && view.autoPlaying) {
                // 下一页
                int nextItem = view.viewPager.getCurrentItem() + 1;
                view.viewPager.setCurrentItem(nextItem);
                view.postDelayed(view.autoPlayTask, view.intervalMillis);
            }
        }
    }

    /**
     * 开始轮播
     */
    public void startAutoPlay() {
        if (!loopEnabled) {
            return;
        }

        // Removing the pending post first leaves only one chain running. Two chains would advance
        // the pages twice per interval.
        if (autoPlaying) {
            stopAutoPlay();
        }

        autoPlayRequested = true;
        autoPlaying = true;
        postDelayed(autoPlayTask, intervalMillis);
    }

    /**
     * 停止轮播
     */
    public void stopAutoPlay() {
        // A chain started before setPages turned looping off is still stopped.
        if (!loopEnabled && !autoPlaying) {
            return;
        }

        autoPlaying = false;
        removeCallbacks(autoPlayTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the chain when the view leaves the window.
        stopAutoPlay();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any touch pauses auto play so the pager does not move under the finger.
                stopAutoPlay();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Resumes only if startAutoPlay was called before. startAutoPlay itself returns
                // early when looping is off.
                if (autoPlayRequested) {
                    startAutoPlay();
                }
                break;
            default:
                break;
        }
        // The event is still passed on, so pager swipes and banner taps work as usual.
        return super.dispatchTouchEvent(event);
    }

}
