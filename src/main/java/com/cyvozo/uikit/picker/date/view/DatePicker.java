/*
 * Builds a dialog anchored to the bottom of the screen. It holds an optional inflated header, a
 * one-pixel divider and three NumberPicker wheels for year, month and day. Every wheel change
 * calls updateRanges, which narrows the month and day bounds to the current year and month, so
 * only dates between startDate and endDate can be reached. The wheels show months 1 to 12 while
 * Calendar uses 0 to 11, so month values are shifted by one on the way in and on the way out. The
 * caller shows the dialog and wires its own buttons to confirm() and dismiss(); confirm() reads
 * the three wheels into a Date.
 */
package com.cyvozo.uikit.picker.date.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.cyvozo.uikit.picker.date.listener.OnDateSelectListener;
import com.cyvozo.uikit.picker.date.listener.OnPickerLayoutListener;

import java.util.Calendar;

/**
 * 底部弹出的日期选择框：上方是调用方的自定义布局，下方是年、月、日三列滚轮，
 * 可选范围限制在起止日期之间。confirm() 把选中的日期交给 OnDateSelectListener。
 */
public class DatePicker {

    private Dialog dialog;
    private LinearLayout rootView;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private Calendar startDate;
    private Calendar endDate;
    private OnDateSelectListener selectListener;

    public DatePicker(Context context, OnDateSelectListener selectListener, Calendar date, Calendar startDate,
                      Calendar endDate, int layoutRes, OnPickerLayoutListener layoutListener, boolean[] type,
                      boolean cyclic, int dividerColor) {
        this.selectListener = selectListener;
        this.startDate = startDate;
        this.endDate = endDate;

        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(Color.WHITE);
        if (layoutRes != 0) {
            // Inflating with rootView as the parent, but without attaching, lets the header's
            // layout params resolve as LinearLayout params before the header is added at the top.
            View custom = LayoutInflater.from(context).inflate(layoutRes, rootView, false);
            rootView.addView(custom);
            if (layoutListener != null) {
                layoutListener.onLayoutInflated(custom);
            }
        }
        View divider = new View(context);
        divider.setBackgroundColor(dividerColor);
        rootView.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        rootView.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        NumberPicker.OnValueChangeListener rangeUpdater = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateRanges();
            }
        };
        // Hidden columns still exist and still hold values, and confirm() always reads all three
        // wheels. For example, a hidden day wheel keeps its clamped day.
        yearPicker = addWheel(wheels, type[0], cyclic, rangeUpdater);
        monthPicker = addWheel(wheels, type[1], cyclic, rangeUpdater);
        dayPicker = addWheel(wheels, type[2], cyclic, rangeUpdater);

        // 超出范围的初始日期取最近的一端；先定范围再定值
        date = date.before(startDate) ? startDate : date.after(endDate) ? endDate : date;
        yearPicker.setMinValue(startDate.get(Calendar.YEAR));
        yearPicker.setMaxValue(endDate.get(Calendar.YEAR));
        yearPicker.setValue(date.get(Calendar.YEAR));
        // Each updateRanges call must follow the setter it depends on: month bounds need the year,
        // and day bounds need the month. NumberPicker moves a value that falls outside new bounds
        // onto the nearest bound.
        updateRanges();
        monthPicker.setValue(date.get(Calendar.MONTH) + 1);
        updateRanges();
        dayPicker.setValue(date.get(Calendar.DAY_OF_MONTH));

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        Window window = dialog.getWindow();
        // Bottom gravity, full width and wrap-content height make the dialog sit as a strip across
        // the bottom of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Weight 1 with zero width gives each visible wheel an equal share of the row. Blocking
     * descendant focus keeps the wheel's inner text field from taking focus and opening the soft
     * keyboard.
     */
    private NumberPicker addWheel(LinearLayout wheels, boolean shown, boolean cyclic, NumberPicker.OnValueChangeListener listener) {
        NumberPicker picker = new NumberPicker(wheels.getContext());
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(cyclic);
        picker.setOnValueChangedListener(listener);
        picker.setVisibility(shown ? View.VISIBLE : View.GONE);
        wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /**
     * 按当前年、月收窄月、日的可选范围：起止年份只能选到起止月份，起止月份只能选到起止日
     */
    private void updateRanges() {
        int year = yearPicker.getValue();
        boolean startYear = year == startDate.get(Calendar.YEAR);
        boolean endYear = year == endDate.get(Calendar.YEAR);
        monthPicker.setMinValue(startYear ? startDate.get(Calendar.MONTH) + 1 : 1);
        monthPicker.setMaxValue(endYear ? endDate.get(Calendar.MONTH) + 1 : 12);
        int month = monthPicker.getValue();
        // firstDay is cleared so that only year, month and day are set. getActualMaximum then
        // gives that month's length, for example 29 for February 2024.
        Calendar firstDay = Calendar.getInstance();
        firstDay.clear();
        firstDay.set(year, month - 1, 1);
        // Example: with a range starting 2020-03-10, the day wheel starts at 10 only when the year
        // is 2020 and the month is 3, and at 1 otherwise.
        dayPicker.setMinValue(startYear && month == startDate.get(Calendar.MONTH) + 1 ? startDate.get(Calendar.DAY_OF_MONTH) : 1);
        dayPicker.setMaxValue(endYear && month == endDate.get(Calendar.MONTH) + 1
                ? endDate.get(Calendar.DAY_OF_MONTH) : firstDay.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * 把当前选中的日期回调给 OnDateSelectListener，不关闭选择框
     */
    public void confirm() {
        // clear() zeroes the time fields, so the Date passed on is midnight of the chosen day in
        // the default time zone.
        Calendar selected = Calendar.getInstance();
        selected.clear();
        selected.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
        selectListener.onDateSelect(selected.getTime(), rootView);
    }
}
