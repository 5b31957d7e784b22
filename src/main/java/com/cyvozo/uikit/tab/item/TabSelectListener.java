/*
 * Callback pair that reports, by tab index, which tab became selected and which tab lost
 * selection.
 */
package com.cyvozo.uikit.tab.item;

public interface TabSelectListener {

    /**
     * Tab选中时的回调
     *
     * @param index 选中的Tab的序号
     */
    void onTabSelected(int index);

    /**
     * Tab未选中时的回调
     *
     * @param index 未选中的Tab的序号
     */
    void onTabUnselected(int index);

}
