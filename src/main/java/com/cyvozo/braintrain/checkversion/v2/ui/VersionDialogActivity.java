/*
 * Hosts the upgrade dialog and ties its buttons to VersionChecker: confirm hands this page to
 * commit, while cancel or back ends the page.
 */
package com.cyvozo.braintrain.checkversion.v2.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.cyvozo.braintrain.R;
import com.cyvozo.braintrain.checkversion.v2.VersionChecker;

/**
 * 透明页，显示 DialogCreator 创建的升级弹窗：确认开始下载，取消关闭
 */
public class VersionDialogActivity extends AllenBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Dialog dialog = VersionChecker.getInstance().createDialog(this);
        dialog.findViewById(R.id.versionchecklib_version_dialog_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss, unlike cancel, does not fire the cancel listener, so the page stays
                // alive to host the progress dialog or to be finished by commit.
                dialog.dismiss();
                VersionChecker.getInstance().commit(VersionDialogActivity.this);
            }
        });
        dialog.findViewById(R.id.versionchecklib_version_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // Both the cancel button and a back press on a cancelable dialog cancel it, so this one
        // listener closes the page in either case.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }
}
