/*
 * Builds a dialog whose single OK button closes it, with the frame sized to a share of the screen
 * width. build creates the Dialog, so it must run before setCancelable or show.
 */
package com.cyvozo.braintrain.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvozo.braintrain.R;

/**
 * 点击确认 收起dialog
 */

public class PrepareOkDialogBuilder {
    private Dialog dialog;
    private Display display;
    private FrameLayout frameBg;
    private TextView okButton;
    private Context context;

    public PrepareOkDialogBuilder(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public PrepareOkDialogBuilder build() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_prepare_ok, null);
        frameBg = view.findViewById(R.id.frame_bg);
        okButton = view.findViewById(R.id.tv_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the dialog field at click time. build assigns that field a few lines
                // below, before any click can happen.
                dialog.dismiss();
            }
        });
        dialog = new Dialog(context, R.style.PrepareOKDialogStyle);
        dialog.setContentView(view);
        // The frame is 85 percent of the display width, truncated; for example, 1080 px gives 918
        // px. The height wraps the content.
        frameBg.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public PrepareOkDialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        dialog.show();
    }

}
