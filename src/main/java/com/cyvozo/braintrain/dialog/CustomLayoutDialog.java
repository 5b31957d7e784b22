/*
 * A MessageDialog variant that shows a caller-supplied layout, or a default one, and lets the
 * caller choose whether an outside touch cancels it.
 */
package com.cyvozo.braintrain.dialog;

import android.content.Context;
import android.os.Bundle;

import com.cyvozo.braintrain.R;

/**
 *  自定义layout的弹窗
 */

public class CustomLayoutDialog extends MessageDialog {
    private int layoutId;
    private boolean cancelable ;

    public CustomLayoutDialog(Context context) {
        super(context);
        cancelable = false;
    }

    public CustomLayoutDialog(Context context, int layoutId, boolean cancelable) {
        super(context);
        this.layoutId = layoutId;
        this.cancelable = cancelable;
    }

    public CustomLayoutDialog(Context context, int layoutId) {
        this(context);
        this.layoutId = layoutId;
        this.cancelable = false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Content must be set before super.onCreate, which binds views by id. A layoutId of 0
        // means none was given.
        if (layoutId != 0) {
            setContentView(layoutId);
        } else {
            setContentView(R.layout.dialog_custom);
        }
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so it overrides the outside-touch setting MessageDialog
        // applied there.
        setCanceledOnTouchOutside(cancelable);
    }
}
