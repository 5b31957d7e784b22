/*
 * Switches between tab fragments by visibility alone. showFragment shows the fragment at the given
 * index and hides every other one, so no fragment is added, removed or recreated, and the switch
 * does not drive lifecycle callbacks. The caller supplies the manager and a list of fragments that
 * are already added to it.
 */
package com.cyvozo.uikit.tab.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

/**
 * 通过显隐切换Fragment
 */
public class FragmentSwitcher {

    private FragmentManager fragmentManager;
    private ArrayList<Fragment> fragments;
    private int currentIndex;

    /**
     * fragments must already be added to fragmentManager; showFragment only shows and hides them.
     */
    public FragmentSwitcher(FragmentManager fragmentManager, ArrayList<Fragment> fragments) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
    }

    /**
     * 显示某个Fragment，其它Fragment会隐藏，不契合生命周期函数
     */
    public void showFragment(int showIndex) {
        for (int i = 0; i < fragments.size(); i++) {
            // An index outside 0..size-1 matches no fragment, so every fragment is hidden. Each
            // fragment gets its own transaction, and the manager applies it later because commit
            // is asynchronous.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = fragments.get(i);
            if (i == showIndex) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
            transaction.commit();
        }
        currentIndex = showIndex;
    }
}
