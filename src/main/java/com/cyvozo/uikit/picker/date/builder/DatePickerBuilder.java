/*
 * Collects the settings for a DatePicker and passes them all to its constructor in build().
 * setRange must be called before build, because DatePicker reads both ends of the range while it
 * is being built. By default, the initial date is the moment the builder was created, all three
 * columns are shown, wheels do not wrap, and the divider is light grey.
 */
package com.cyvozo.uikit.picker.date.builder;

import android.content.Context;
import android.support.annotation.LayoutRes;

import com.cyvozo.uikit.picker.date.listener.OnDateSelectListener;
import com.cyvozo.uikit.picker.date.listener.OnPickerLayoutListener;
import com.cyvozo.uikit.picker.date.view.DatePicker;

import java.util.Calendar;

/**
 * 日期选择器的构建器，setRange 必须调用
 */
public class DatePickerBuilder {

    private Context context;
    private OnDateSelectListener selectListener;
    /**
     * Taken when the builder is created; DatePicker later moves it into the range if it falls
     * outside.
     */
    private Calendar date = Calendar.getInstance();
    private Calendar startDate;
    private Calendar endDate;
    /**
     * 0 means no custom layout; DatePicker inflates the layout only when this is non-zero.
     */
    private int layoutRes;
    private OnPickerLayoutListener layoutListener;
    /**
     * DatePicker reads only indexes 0 to 2 (year, month, day), so any array passed in needs at
     * least three entries.
     */
    private boolean[] type = new boolean[]{true, true, true};
    private boolean cyclic;
    private int dividerColor = 0xFFEEEEEE;

    public DatePickerBuilder(Context context, OnDateSelectListener listener) {
        this.context = context;
        this.selectListener = listener;
    }

    /**
     * 初始选中的日期，默认今天
     */
    public DatePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    /**
     * 可选日期的范围（含两端）
     */
    public DatePickerBuilder setRange(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }

    /**
     * 选择器上方的自定义布局（如取消、完成按钮），加载后回调 listener
     */
    public DatePickerBuilder setLayout(@LayoutRes int layoutRes, OnPickerLayoutListener listener) {
        this.layoutRes = layoutRes;
        this.layoutListener = listener;
        return this;
    }

    /**
     * 依次为年、月、日、时、分、秒是否显示；本选择器只有年、月、日三列
     */
    public DatePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    /**
     * 是否循环滚动
     */
    public DatePickerBuilder setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        return this;
    }

    /**
     * 分割线颜色
     */
    public DatePickerBuilder setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        return this;
    }

    /**
     * The dialog and its views are created right here, and the layout listener runs during this
     * call, before show().
     */
    public DatePicker build() {
        return new DatePicker(context, selectListener, date, startDate, endDate, layoutRes, layoutListener,
                type, cyclic, dividerColor);
    }
}
