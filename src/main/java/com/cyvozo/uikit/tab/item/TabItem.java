/*
 * Supplies what a tab displays: a title string and two drawable resource ids, one for the selected
 * state and one for the unselected state.
 */
package com.cyvozo.uikit.tab.item;

import android.support.annotation.DrawableRes;

public interface TabItem {

    /**
     * 获取Tab的title，会显示在Tab上
     *
     * @return {@link String}
     */
    String getTabTitle();

    /**
     * 获取Tab选中的图标，会显示在Tab上
     *
     * @return {@link DrawableRes}
     */
    @DrawableRes
    int getTabSelectedIcon();

    /**
     * 获取Tab未选中的图标，会显示在Tab上
     *
     * @return {@link DrawableRes}
     */
    @DrawableRes
    int getTabUnselectedIcon();

}
