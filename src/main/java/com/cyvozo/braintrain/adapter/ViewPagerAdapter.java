/*
 * Pages over a caller-supplied list of ready-made views. Each view is added to the pager's
 * container when its page is instantiated and removed when the page is destroyed. The view itself
 * serves as the page key.
 */
package com.cyvozo.braintrain.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter<T extends View> extends PagerAdapter {
    private List<T> views;
    private String[] titles;

    public ViewPagerAdapter(List<T> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles == null ? super.getPageTitle(position) : titles[position];
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the view itself as the page key.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // The base implementation reports positions as unchanged, so notifyDataSetChanged does not
        // rebuild pages already created.
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Looks the view up by position, so the list must not be reordered while its pages are
        // attached.
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }
}
