/*
 * Builds a bottom sheet with camera, album and cancel rows, and passes the first two to an
 * ActionCallback. The constructor only captures the default display. build creates the Dialog, so
 * it must run before setCancelable, setCanceledOnTouchOutside or show. isShowing and dismiss do
 * nothing harmful if build has not run. Cancel closes the sheet by itself.
 */
package com.cyvozo.braintrain.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cyvozo.braintrain.R;
import com.cyvozo.braintrain.listener.ActionCallback;

/**
 * 自定义dialog头像选取
 */

public class AvatarPickerDialog implements View.OnClickListener {
    private Dialog dialog;
    private Context context;
    private Display display;
    private ActionCallback listener;

    public AvatarPickerDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public AvatarPickerDialog build() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_take_avatar_img, null);
        // Setting the minimum width to the full display width makes the sheet span the screen from
        // edge to edge.
        view.setMinimumWidth(display.getWidth());
        //获取控件
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_camera).setOnClickListener(this);
        view.findViewById(R.id.tv_album).setOnClickListener(this);
        //定义Dialog布局、参数、样式
        dialog = new Dialog(context, R.style.TakeAvatarImgDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Bottom-left gravity with x and y of 0 pins the window to the bottom edge, flush with the
        // left side.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();  //获取对话框当前的参数值
        lp.x = 0;   //新位置X坐标
        lp.y = 0;   //新位置Y坐标
        dialogWindow.setAttributes(lp);
        return this;
    }

    /**
     * Set this before the camera or album rows can be tapped, because onClick calls the listener
     * without a null check.
     */
    public AvatarPickerDialog setListener(ActionCallback listener) {
        this.listener = listener;
        return this;
    }

    public AvatarPickerDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public AvatarPickerDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public AvatarPickerDialog show() {
        dialog.show();
        return this;
    }

    public Boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id. Ids other than the three rows bound in build are
        // ignored.
        switch (v.getId()) {
            case R.id.tv_cancel: {
                dialog.dismiss();
                break;
            }
            case R.id.tv_camera: {
                // Neither option closes the dialog, so the callback has to.
                listener.onCameraClick();
                break;
            }
            case R.id.tv_album: {
                listener.onAlbumClick();
                break;
            }
        }
    }
}
