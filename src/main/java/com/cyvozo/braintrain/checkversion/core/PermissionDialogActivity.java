/*
 * Activity that asks for write access to external storage, reports the answer and then closes.
 * onCreate reports at once if the permission is already granted; otherwise it requests it with
 * code 291, and onRequestPermissionsResult reports the outcome. postPermissionResult sends a
 * broadcast with action VersionChecker.PERMISSION_ACTION and a boolean "result" extra. It also
 * posts a CommonEvent of type 99 carrying the same boolean on the default EventBus, then calls
 * finish, so every path that reaches a result ends the activity.
 */
package com.cyvozo.braintrain.checkversion.core;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.cyvozo.braintrain.R;
import com.cyvozo.braintrain.checkversion.v2.VersionChecker;
import com.cyvozo.braintrain.checkversion.v2.event.CommonEvent;
import com.cyvozo.braintrain.checkversion.v2.ui.AllenBaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 动态权限activity
 */
public class PermissionDialogActivity extends AllenBaseActivity {

    /**
     * onRequestPermissionsResult matches this code to find the answer to this activity's own
     * request and ignores any other code.
     */
    static final int DEFAULT_PERMISSION_REQUESTCODE = 291;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Both branches make the same request, and no rationale is shown first.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        DEFAULT_PERMISSION_REQUESTCODE);
            } else {
                //申请权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        DEFAULT_PERMISSION_REQUESTCODE);
            }
        } else {
            //你已经有权限了
            postPermissionResult(true);
        }

    }



    private void postPermissionResult(boolean result) {
        Intent intent = new Intent();
        intent.setAction(VersionChecker.PERMISSION_ACTION);
        intent.putExtra("result", result);

        sendBroadcast(intent);

        // The event's successful flag is true even on denial; the grant outcome travels only in
        // its data.
        CommonEvent event = new CommonEvent<>();
        event.setEventType(99);
        event.setSuccessful(true);
        event.setData(result);
        EventBus.getDefault().post(event);

        finish();
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case DEFAULT_PERMISSION_REQUESTCODE:
                // An empty grantResults array counts as a denial, so the toast appears and false
                // is reported.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    postPermissionResult(true);
                } else {
                    Toast.makeText(this, getString(R.string.versionchecklib_write_permission_deny), Toast.LENGTH_LONG).show();
                    postPermissionResult(false);
                }
                break;
            default:
                break;
        }
    }


}
