/*
 * Scrollable row of title tabs kept in step with a ViewPager. setViewPager builds one TextView per
 * adapter page and registers a page listener. A tab click only moves the pager; the pager's
 * onPageSelected then calls setCurrentTab. setCurrentTab recolors the titles, scrolls the
 * selection toward the middle and invalidates, so onDraw paints the indicator under currentTab.
 * setViewPager needs a pager that already has its adapter.
 */
package com.cyvozo.uikit.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 与ViewPager联动的标题Tab栏：标题取自适配器的getPageTitle，点击切换页面，选中的标题下方画指示条；
 * 标题放不下时可横向滑动。
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int TEXT_COLOR_NORMAL = 0xFF999999;
    private static final int TEXT_COLOR_SELECTED = 0xFF333333;

    private LinearLayout tabsContainer;
    private ViewPager viewPager;
    private int currentTab;
    private Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float density;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        // Stretches the container to the full width when the titles are narrower than the view, so
        // their weights can spread them out.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // The indicator is drawn in onDraw, which a ViewGroup skips unless this flag is cleared.
        setWillNotDraw(false);
        indicatorPaint.setColor(0xFFFF6767);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentTab(position);
            }
        });
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // 15dp of side padding per title, for example 45px at density 3.
        int padding = (int) (15 * density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextSize(15);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            // Weight 1 only shares spare width when the titles fit; otherwise each keeps its
            // wrapped width and the row scrolls.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // Marks the pager's current page at once, without waiting for a page change.
        setCurrentTab(pager.getCurrentItem());
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * For an index with no child, every title gets the normal color and no scroll happens.
     */
    private void setCurrentTab(int index) {
        currentTab = index;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == index ? TEXT_COLOR_SELECTED : TEXT_COLOR_NORMAL);
        }
        View tab = tabsContainer.getChildAt(index);
        // Example: a tab at left 400 and width 100 in a 360px view scrolls to 400 - (360 - 100) /
        // 2 = 270.
        if (tab != null) {
            // 选中的Tab尽量滚动到中间
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab != null) {
            // 指示条宽为Tab的一半，居中贴底，高2dp
            float quarter = tab.getWidth() / 4f;
            // With a 120px tab the quarter is 30, so the bar is 60px wide; at density 3 it is 6px
            // high.
            canvas.drawRect(tab.getLeft() + quarter, getHeight() - 2 * density, tab.getRight() - quarter, getHeight(), indicatorPaint);
        }
    }
}
