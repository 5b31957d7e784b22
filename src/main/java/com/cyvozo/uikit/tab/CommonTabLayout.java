/*
 * Horizontal bar of equal-width tabs built from a list of TabItem. setTabData creates one vertical
 * child per item, with an icon at child index 0 and a title at index 1. updateTabs relies on those
 * indices and on child i matching item i. A click goes through setCurrentTab and then notifies the
 * listener, while setting the tab from code only repaints.
 */
package com.cyvozo.uikit.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvozo.uikit.tab.item.TabItem;
import com.cyvozo.uikit.tab.item.TabSelectListener;

import java.util.ArrayList;

/**
 * 底部Tab栏：每个Tab由图标和标题组成，等分宽度，选中的Tab显示选中图标和选中文字颜色。
 */
public class CommonTabLayout extends LinearLayout {

    private static final int TEXT_COLOR_NORMAL = 0xFF999999;
    private static final int TEXT_COLOR_SELECTED = 0xFF333333;

    private ArrayList<TabItem> tabItems = new ArrayList<>();
    /**
     * Starts at 0 and is not reset by setTabData, so a new list keeps the previous selection
     * index.
     */
    private int currentTab;
    private TabSelectListener tabSelectListener;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * 按数据重建所有Tab
     */
    public void setTabData(ArrayList<TabItem> items) {
        // The caller's list is held, not copied, and updateTabs reads icons from it on every
        // refresh.
        tabItems = items;
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            // Left empty here; updateTabs sets the icon for the selection state.
            tab.addView(new ImageView(getContext()));
            TextView title = new TextView(getContext());
            title.setText(items.get(i).getTabTitle());
            title.setTextSize(11);
            tab.addView(title);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击已选中的Tab不回调
                    if (index == currentTab) {
                        return;
                    }
                    // Kept before setCurrentTab overwrites it, so the listener hears the old tab
                    // unselected before the new one selected.
                    int lastTab = currentTab;
                    setCurrentTab(index);
                    if (tabSelectListener != null) {
                        tabSelectListener.onTabUnselected(lastTab);
                        tabSelectListener.onTabSelected(index);
                    }
                }
            });
            // Width 0 with weight 1 splits the bar evenly: four tabs in a 360px bar get 90px each.
            addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        updateTabs();
    }

    /**
     * 切换选中的Tab，不触发回调
     */
    public void setCurrentTab(int index) {
        currentTab = index;
        updateTabs();
    }

    public void setOnTabSelectListener(TabSelectListener listener) {
        tabSelectListener = listener;
    }

    /**
     * The selected child gets its selected icon and darker text color; every other child gets its
     * unselected icon and the normal color.
     */
    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) getChildAt(i);
            boolean selected = i == currentTab;
            TabItem item = tabItems.get(i);
            ((ImageView) tab.getChildAt(0)).setImageResource(selected ? item.getTabSelectedIcon() : item.getTabUnselectedIcon());
            ((TextView) tab.getChildAt(1)).setTextColor(selected ? TEXT_COLOR_SELECTED : TEXT_COLOR_NORMAL);
        }
    }
}
