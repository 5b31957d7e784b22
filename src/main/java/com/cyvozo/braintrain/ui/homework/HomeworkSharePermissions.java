/*
 * Puts HomeworkShareFragment.saveScreenshot behind the external-storage write permission. If the
 * permission is held the save runs at once; otherwise the fragment requests it under code 2, and
 * handlePermissionResult saves only when that code comes back with the permission granted. Other
 * request codes are ignored.
 */
package com.cyvozo.braintrain.ui.homework;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class HomeworkSharePermissions {

    private static final String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final int REQUEST_SAVE_PICTURE = 2;

    static void saveScreenshotWithPermission(HomeworkShareFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), PERMISSIONS_STORAGE)) {
            fragment.saveScreenshot();
        } else {
            fragment.requestPermissions(PERMISSIONS_STORAGE, REQUEST_SAVE_PICTURE);
        }
    }

    static void handlePermissionResult(HomeworkShareFragment fragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SAVE_PICTURE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.saveScreenshot();
                }
                break;

            default:
                break;
        }
    }
}
