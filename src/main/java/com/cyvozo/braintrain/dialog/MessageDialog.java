/*
 * Base dialog for a message with confirm and cancel buttons, filling the screen width minus side
 * margins. onCreate sizes the window and then binds views by id, so subclasses must set their
 * content view before calling it. Until then the setters find null views and do nothing. By
 * default both buttons just dismiss the dialog.
 */
package com.cyvozo.braintrain.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyvozo.braintrain.R;
import com.cyvozo.braintrain.util2.DensityUtil;

public class MessageDialog extends Dialog {
    protected Context context;
    protected TextView messageText;
    protected TextView confirmButton;
    private TextView cancelButton;
    /**
     * This value is in dp and is applied on each side of the decor view, so the dialog is 88 dp
     * narrower than the screen.
     */
    private int padding = 44;//左右分别间距

    public MessageDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        window.getDecorView().setPadding(DensityUtil.dpToPx(padding), 0, DensityUtil.dpToPx(padding), 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        bindViews();
    }

    private void bindViews() {
        confirmButton = findViewById(R.id.confirm_tv);
        cancelButton = findViewById(R.id.cancel_tv);
        messageText = findViewById(R.id.msg_tv);

        DismissListener dismissListener = new DismissListener();
        // Both buttons must exist for the default dismiss handlers to be attached. A layout that
        // lacks either gets neither handler.
        if (confirmButton != null && cancelButton != null) {
            confirmButton.setOnClickListener(dismissListener);
            cancelButton.setOnClickListener(dismissListener);
        }
    }

    /**
     * Replaces the default dismiss handler, so the given listener must close the dialog itself if
     * that is wanted.
     */
    public void setConfirmListener(View.OnClickListener listener) {
        if (confirmButton != null)
            confirmButton.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        if (cancelButton != null)
            cancelButton.setOnClickListener(listener);
    }

    public void setMessage(String message) {
        if (messageText != null) {
            messageText.setText(message);
        }
    }

    @Override
    public void show() {
        if (context != null) {
            // The context is cast to Activity, so the dialog must be created with an Activity.
            // Showing on a finishing Activity is skipped.
            if (((Activity) context).isFinishing()) {
                return;
            }
            super.show();
        }
    }

    @Override
    public void dismiss() {
        if (isShowing())
            super.dismiss();
    }

    private class DismissListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    }
}
