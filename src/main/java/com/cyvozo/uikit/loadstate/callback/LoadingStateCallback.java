/*
 * Loading state: a full-size frame with a centred, wrap-content progress spinner. The reload
 * listener is ignored because this state offers no retry.
 */
package com.cyvozo.uikit.loadstate.callback;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 加载中状态：居中的进度圈
 */
public class LoadingStateCallback extends StateCallback {

    @Override
    public View onCreateView(Context context, OnReloadListener listener) {
        FrameLayout layout = new FrameLayout(context);
        layout.addView(new ProgressBar(context), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // 拦截点击，加载中不响应下层内容
        layout.setClickable(true);
        return layout;
    }
}
