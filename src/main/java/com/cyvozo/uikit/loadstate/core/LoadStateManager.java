/*
 * Shared entry point that wraps a target view in a LoadStateService. getDefault returns one static
 * instance. register creates a new service on every call, and the manager holds no state of its
 * own.
 */
package com.cyvozo.uikit.loadstate.core;

import android.view.View;

import com.cyvozo.uikit.loadstate.callback.StateCallback;

/**
 * 加载状态管理入口：为目标视图套上可切换加载中/空/错误状态的外层布局。
 */
public class LoadStateManager {

    private static final LoadStateManager DEFAULT = new LoadStateManager();

    public static LoadStateManager getDefault() {
        return DEFAULT;
    }

    /**
     * 目标视图须尚未加入父布局；返回的 LoadStateService 的 getLoadLayout() 用来代替目标视图。
     * 初始显示目标视图（成功状态）。
     */
    public LoadStateService register(View target, StateCallback.OnReloadListener listener) {
        return new LoadStateService(target, listener);
    }
}
