/*
 * Shows a text message in a centred custom toast, and keeps one static Toast and its inflated text
 * view for later calls, so a new message replaces the one on screen. Each call first removes any
 * cancel task still pending on the handler. It then posts a fresh cancel after a delay that is
 * taken from the duration, so the timing of the last call decides when the toast goes away.
 */
package com.cyvozo.braintrain.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvozo.braintrain.R;
import com.cyvozo.utillib.SafeHandler;

/**
 * 自定义Toast
 */
public class CustomToast {

    private static Toast toast;

    @SuppressLint("StaticFieldLeak")
    private static TextView messageView;

    private static boolean backgroundReset;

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
        // Dropping the earlier pending cancel keeps a previous call from hiding this message: a
        // short toast shown again after 1500 ms stays up until 2000 ms after the second call.
        handler.removeCallbacks(dismissTask);

        //自定义显示时长
        int delayDuration = 0;
        // Any duration other than LENGTH_SHORT or LENGTH_LONG leaves the delay at 0, so the cancel
        // is posted with no wait.
        switch (duration) {
            case Toast.LENGTH_SHORT:
                delayDuration = 2000;
                break;
            case Toast.LENGTH_LONG:
                delayDuration = 3500;
                break;
        }

        // On reuse, the duration argument is applied to the Toast again, as is the dismiss delay.
        if (toast != null && messageView != null) {
            if (backgroundReset) {
                backgroundReset = false;
                messageView.setBackgroundResource(R.drawable.custom_toast_shape_bg);
            }
            messageView.setText(text);
            toast.setDuration(duration);
        } else {
            // The first caller's context inflates the layout, and later calls reuse it.
            toast = new Toast(context);
            View view = View.inflate(context, R.layout.toast_custom, null);
            messageView = view.findViewById(R.id.textView);
            messageView.setText(text);
            toast.setDuration(duration);
            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }

        handler.postDelayed(dismissTask, delayDuration);
        toast.show();
    }
}
