/*
 * Callback run once from the DatePicker constructor with the inflated custom header layout.
 */
package com.cyvozo.uikit.picker.date.listener;

import android.view.View;

public interface OnPickerLayoutListener {

    /**
     * 自定义布局加载完成时的回调，可在此绑定布局中按钮的点击事件
     *
     * @param v 加载出的自定义布局
     */
    void onLayoutInflated(View v);
}
