/*
 * Shows a message in a centred toast that can also carry a status image, and keeps one static
 * Toast with its text and image views for later calls. show sets the text and posts a delayed
 * cancel after removing the previous one, as the plain custom toast does. showWithLogo calls show
 * first and then puts a drawable into the image view. A logoShown flag records whether the image
 * view holds such a drawable, so that a later plain show can clear it.
 */
package com.cyvozo.braintrain.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvozo.braintrain.R;
import com.cyvozo.utillib.SafeHandler;

/**
 * 用闪现的图片去表示登录状态的toast 比如成功和失败的状态图
 */
public class LoginToast {

    private static Toast toast;

    @SuppressLint("StaticFieldLeak")
    private static TextView messageView;
    /**
     * Assigned only when show builds the toast for the first time, and reused from then on.
     */
    private static ImageView logoView;

    /**
     * Set by showWithLogo and reset by show on reuse, so the image is cleared only when one was
     * set.
     */
    private static boolean logoShown;

    private static SafeHandler handler = new SafeHandler();

    private static Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (toast != null) {
                toast.cancel();
            }
        }
    };

    public static void show(Context context, String text, int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // Removes the cancel posted by an earlier call, so only this call's delay ends the toast.
        handler.removeCallbacks(dismissTask);

        //自定义显示时长
        int delayDuration = 0;
        // LENGTH_SHORT maps to 2000 ms and LENGTH_LONG to 3500 ms, while any other value gives a
        // cancel with no delay.
        switch (duration) {
            case Toast.LENGTH_SHORT:
                delayDuration = 2000;
                break;
            case Toast.LENGTH_LONG:
                delayDuration = 3500;
                break;
        }

        // The logo image that showWithLogo last set is cleared, and the duration applied again.
        if (toast != null && messageView != null) {
            if (logoShown) {
                logoShown = false;
                logoView.setImageDrawable(null);
            }
            messageView.setText(text);
            toast.setDuration(duration);
        } else {
            // Inflates toast_login and stores both views in static fields. After this, the reuse
            // branch is taken.
            toast = new Toast(context);
            View view = View.inflate(context, R.layout.toast_login, null);
            messageView = view.findViewById(R.id.tv_msg);
            logoView = view.findViewById(R.id.iv_logo);
            messageView.setText(text);
            toast.setDuration(duration);
            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }

        handler.postDelayed(dismissTask, delayDuration);
        toast.show();
    }

    /**
     * show must run first, because logoView is assigned only when show inflates the layout. The
     * image is set after toast.show() has been called. Like show, it does nothing without a
     * context or text.
     */
    public static void showWithLogo(Context context, String text, int duration, int drawableId) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        show(context, text, duration);
        // Set only after show returns, because show clears the flag and the image when it reuses
        // the toast.
        logoShown = true;
        logoView.setImageResource(drawableId);
    }

}
