/*
 * Serves a fixed list of course tab fragments to a ViewPager, one page per fragment. Each page's
 * title comes from the same index of the title list.
 */
package com.cyvozo.braintrain.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cyvozo.braintrain.ui.homework.CourseTabFragment;

import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {
    private List<CourseTabFragment> fragments;
    /**
     * Must hold at least as many entries as fragments, since the page count comes from fragments
     * alone; a shorter list throws in getPageTitle.
     */
    private List<String> titles;

    public FragmentTabAdapter(FragmentManager fm, List<CourseTabFragment> fragments,List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }
    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the prebuilt instance; FragmentPagerAdapter asks for it only when the manager
        // does not already hold that page's fragment.
        return fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
