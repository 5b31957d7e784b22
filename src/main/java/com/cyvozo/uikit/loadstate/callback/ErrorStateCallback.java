/*
 * Load-failure state: a centred tip text that calls the reload listener when tapped, built by
 * StateCallback.createTipView.
 */
package com.cyvozo.uikit.loadstate.callback;

import android.content.Context;
import android.view.View;

/**
 * 加载失败状态，点击重试
 */
public class ErrorStateCallback extends StateCallback {

    @Override
    public View onCreateView(Context context, OnReloadListener listener) {
        return createTipView(context, "加载失败，点击重试", listener);
    }
}
