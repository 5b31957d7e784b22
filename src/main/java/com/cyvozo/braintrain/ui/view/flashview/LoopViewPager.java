/*
 * A ViewPager for the banner adapter. setLoopAdapter attaches an ImagePagerAdapter, starts the
 * pager on the first looping item, uses FixedPageTransformer, and swaps in an 800 ms scroller
 * through reflection. The adapter and pager hold each other: the adapter calls back into
 * getFirstItem and getLastItem to reset the position, and the pager converts positions to real
 * banner indexes through the adapter. A touch that ends within 5 px of where it began is reported
 * to the adapter's click listener as a real index.
 */
package com.cyvozo.braintrain.ui.view.flashview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.reflect.Field;

/**
 * 形成一个无限循环的viewpager控件
 */
public class LoopViewPager extends ViewPager {

    /**
     * When true, paging starts at item realCount and not at 0, which leaves room to page
     * backwards.
     */
    private boolean loopEnabled = true;

    private ImagePagerAdapter adapter;

    private OnItemClickListener pageListener;

    /**
     * 保存按下的时候的X坐标
     */
    private float lastDownX;

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoopAdapter(PagerAdapter adapter, boolean loopEnabled) {
        // Only an ImagePagerAdapter is accepted, and any other adapter throws a
        // ClassCastException.
        this.adapter = (ImagePagerAdapter) adapter;
        // Linked before super.setAdapter, because the adapter's finishUpdate uses the pager once
        // pages are built.
        this.adapter.setViewPager(this);
        this.loopEnabled = loopEnabled;
        super.setAdapter(adapter);
        // Once this is non-null, onTouchEvent starts handling touches.
        this.pageListener = this.adapter.clickListener;
        setPageTransformer(true, new FixedPageTransformer());
        setCurrentItem(getFirstItem(), false);
        // Runs last, so the initial jump to the first item has already happened without animation.
        initScroller();
    }

    private void initScroller() {
        try {
            // Replaces ViewPager's private mScroller field. If that fails, the stack trace is
            // printed and the default scroller stays.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            FixedDurationScroller scroller = new FixedDurationScroller(getContext());
            field.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取开始的索引
     *
     * @return 开始的索引
     */
    public int getFirstItem() {
        // With 3 banners and looping on, paging starts at item 3, which maps to banner 0.
        return loopEnabled ? adapter.getRealCount() : 0;
    }

    /**
     * 获取结束页的索引
     *
     * @return 结束页索引
     */
    public int getLastItem() {
        // The last real banner index, realCount - 1. For an empty adapter this is -1.
        return adapter.getRealCount() - 1;
    }

    /**
     * 获取真实页码
     *
     * @return 真实页码
     */
    public int getRealItem() {
        return adapter != null ? adapter.getRealPosition(super.getCurrentItem()) : 0;
    }

    @Override
    public ImagePagerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Until setLoopAdapter runs there is no listener, so touches are refused and the pager
        // cannot be swiped.
        if (pageListener != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastDownX = ev.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    //允许的误差为5 也即点击的时候手指可以晃动5个像素
                    float currentX = ev.getX();
                    // Down at x = 100 and up at x = 103 gives a distance of 3, which is under 5,
                    // so it counts as a tap on the current real banner.
                    if (Math.abs(lastDownX - currentX) < 5) {
                        pageListener.onItemClick(getRealItem());
                    }
                    lastDownX = 0;
                    break;
                default:
                    break;
            }
            // The event is still passed to ViewPager, so a tap does not stop swiping.
            return super.onTouchEvent(ev);
        }
        return false;
    }

}
