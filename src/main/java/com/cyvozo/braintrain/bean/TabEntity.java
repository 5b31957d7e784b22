/*
 * Adapts a title and two drawable resource ids to the TabItem interface so the tab bar can draw
 * each tab; the values are fixed at construction.
 */
package com.cyvozo.braintrain.bean;

import com.cyvozo.uikit.tab.item.TabItem;

/**
 * One bottom tab: its title and the icons for the selected and unselected state.
 */
public class TabEntity implements TabItem {
    private String title;
    /**
     * Drawable resource ids, returned unchanged by the getters.
     */
    private int selectedIcon;
    private int unselectedIcon;

    public TabEntity(String title, int selectedIcon, int unselectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unselectedIcon;
    }
}
