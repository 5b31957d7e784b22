/*
 * ViewPager.OnPageChangeListener whose three callbacks are empty, so a subclass can override only
 * the ones it needs.
 */
package com.cyvozo.braintrain.listener;

import android.support.v4.view.ViewPager;

public class PageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
