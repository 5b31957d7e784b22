/*
 * Empty-data state: a centred tip text that calls the reload listener when tapped, built by
 * StateCallback.createTipView.
 */
package com.cyvozo.uikit.loadstate.callback;

import android.content.Context;
import android.view.View;

/**
 * 无数据状态，点击重新加载
 */
public class EmptyStateCallback extends StateCallback {

    @Override
    public View onCreateView(Context context, OnReloadListener listener) {
        return createTipView(context, "暂无内容，点击刷新", listener);
    }
}
