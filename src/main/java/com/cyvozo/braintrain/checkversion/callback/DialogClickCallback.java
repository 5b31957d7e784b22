/*
 * Single-method listener that receives the DialogInterface the event comes from.
 */
package com.cyvozo.braintrain.checkversion.callback;

import android.content.DialogInterface;

public interface DialogClickCallback {

    void onDialogClick(DialogInterface dialog);
}
