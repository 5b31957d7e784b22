/*
 * A dialog whose theme and layout the caller chooses; the layout is set in the constructor, and
 * outside touches do not close it by default.
 */
package com.cyvozo.braintrain.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 指定主题和布局的弹窗
 */

public class ContentDialog extends Dialog {
    private int layoutRes;

    public ContentDialog(Context context, int theme, int layoutRes) {
        super(context, theme);
        this.setContentView(layoutRes);
        this.layoutRes = layoutRes;
        this.setCanceledOnTouchOutside(false);
    }

}
