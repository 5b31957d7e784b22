/*
 * A progress dialog with an optional message. Showing can be deferred by posting showRunnable to
 * the main-thread handler, and dismiss withdraws any pending post.
 */
package com.cyvozo.braintrain.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.TextView;

import com.cyvozo.braintrain.R;
import com.cyvozo.utillib.SafeHandler;

/**
 *  加载弹窗
 */

public class LoadingDialog extends Dialog {
    private SafeHandler handler = null;
    private TextView messageView;
    private String message = null;
    private static LoadingDialog instance = null;

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.LoadingDialog);
        handler = new SafeHandler(Looper.getMainLooper());
        setCanceledOnTouchOutside(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        messageView = findViewById(R.id.tv_msg);
        // The message is applied only here, once the view exists. A null or empty message keeps
        // the layout's own text.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
    }

    public Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };

    @Override
    public void dismiss() {
        // Removing the queued showRunnable stops a deferred show from reopening the dialog after
        // dismissal. The cancel listener is cleared as well.
        handler.removeCallbacks(showRunnable);
        setOnCancelListener(null);
        super.dismiss();
    }
}
