/*
 * Wraps the target in a FrameLayout and adds one view per StateCallback class as a further child,
 * created the first time that state is shown. Showing any child makes it the only visible one.
 * Callers put getLoadLayout() where the target used to go, then switch views with showState and
 * showSuccess.
 */
package com.cyvozo.uikit.loadstate.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyvozo.uikit.loadstate.callback.StateCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 持有目标视图和各状态视图的外层布局，同一时刻只显示其中一个。
 */
public class LoadStateService {

    private final FrameLayout loadLayout;
    private final View successView;
    private final StateCallback.OnReloadListener reloadListener;
    /**
     * Keyed by class, so each state is instantiated and added at most once; later calls reuse the
     * cached view.
     */
    private final Map<Class<? extends StateCallback>, View> stateViews = new HashMap<>();

    LoadStateService(View target, StateCallback.OnReloadListener listener) {
        successView = target;
        reloadListener = listener;
        loadLayout = new FrameLayout(target.getContext());
        // addView throws if the target already has a parent, which is why register needs a target
        // that is not yet attached.
        loadLayout.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public FrameLayout getLoadLayout() {
        return loadLayout;
    }

    /**
     * 显示某种状态，状态视图在第一次显示时创建
     */
    public void showState(Class<? extends StateCallback> state) {
        View view = stateViews.get(state);
        if (view == null) {
            try {
                // newInstance needs an accessible no-argument constructor. Any failure here or in
                // onCreateView is rethrown as IllegalArgumentException and nothing is cached, so
                // the next call tries again.
                view = state.newInstance().onCreateView(loadLayout.getContext(), reloadListener);
            } catch (Exception e) {
                throw new IllegalArgumentException("Cannot create state " + state.getName(), e);
            }
            stateViews.put(state, view);
            loadLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        show(view);
    }

    /**
     * 显示目标视图
     */
    public void showSuccess() {
        show(successView);
    }

    private void show(View view) {
        for (int i = 0; i < loadLayout.getChildCount(); i++) {
            View child = loadLayout.getChildAt(i);
            // Other children become GONE rather than INVISIBLE, so they take no layout space. For
            // example, after showState followed by showSuccess, only the target is visible.
            child.setVisibility(child == view ? View.VISIBLE : View.GONE);
        }
    }
}
