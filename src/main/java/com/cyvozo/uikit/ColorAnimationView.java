/*
 * A plain view whose background colour follows a ViewPager. bindViewPager first sets the colour of
 * the current page. On every scroll callback after that, it blends the colour of the page being
 * left with the colour of the next page, weighted by the scroll offset.
 */
package com.cyvozo.uikit;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 背景色随 ViewPager 滑动渐变：第 i 页为 colors[i]，滑动时在相邻两页的颜色之间过渡。
 */
public class ColorAnimationView extends View {

    private final ArgbEvaluator evaluator = new ArgbEvaluator();

    public ColorAnimationView(Context context) {
        super(context);
    }

    public ColorAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param count  页数，超出颜色个数时以颜色个数为准
     * @param colors 每页的颜色
     */
    public void bindViewPager(ViewPager viewPager, int count, final int... colors) {
        // last is the highest page index that has a colour. For example, count 5 with 3 colours
        // gives 2, so pages 2 to 4 all use colors[2].
        final int last = Math.min(count, colors.length) - 1;
        setBackgroundColor(colors[Math.min(viewPager.getCurrentItem(), last)]);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int from = Math.min(position, last);
                // At the final page, from and to are both last, so the colour stays fixed. At
                // offset 0.5 between pages 0 and 1, each ARGB channel lies halfway between
                // colors[0] and colors[1].
                int to = Math.min(position + 1, last);
                setBackgroundColor((Integer) evaluator.evaluate(positionOffset, colors[from], colors[to]));
            }
        });
    }
}
