/*
 * Callback that receives the date chosen when DatePicker.confirm() runs, together with the
 * picker's root view.
 */
package com.cyvozo.uikit.picker.date.listener;

import android.view.View;

import java.util.Date;

public interface OnDateSelectListener {

    /**
     * 确认选择日期时的回调
     *
     * @param date 选中的日期
     * @param v    日期选择器的根视图
     */
    void onDateSelect(Date date, View v);
}
