/*
 * Base class for the views that LoadStateService shows over its target. Each subclass builds one
 * view per state in onCreateView, and createTipView gives subclasses a shared centred grey text
 * view that calls back when tapped.
 */
package com.cyvozo.uikit.loadstate.callback;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 一种加载状态（加载中、空、错误……）的视图，由 LoadStateService 在首次显示时创建。
 * 子类须有无参构造方法。
 */
public abstract class StateCallback {

    /**
     * 状态视图上的重试回调
     */
    public interface OnReloadListener {
        void onReload(View view);
    }

    /**
     * 创建状态视图
     *
     * @param listener 点击重试时调用，不需要重试的状态可忽略
     */
    public abstract View onCreateView(Context context, OnReloadListener listener);

    /**
     * 居中显示一行提示文字的视图，点击时重试
     */
    protected static View createTipView(Context context, String tip, final OnReloadListener listener) {
        TextView view = new TextView(context);
        view.setText(tip);
        view.setTextColor(0xFF999999);
        // The single-argument setTextSize takes scaled pixels (sp), so the tip follows the user's
        // font scale.
        view.setTextSize(14);
        view.setGravity(Gravity.CENTER);
        // The click handler is always installed, so the tip view takes taps even without a
        // listener. With a null listener, a tap simply does nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReload(v);
                }
            }
        });
        return view;
    }
}
