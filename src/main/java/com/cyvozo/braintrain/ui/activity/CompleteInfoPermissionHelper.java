/*
 * Gates CompleteInfoActivity's two avatar actions behind runtime permissions. If the permissions
 * are already held, the action runs at once. Otherwise they are requested with code 0 for the
 * album (storage only) or code 1 for the camera (storage plus camera). The activity must pass its
 * permission result to onPermissionResult, which maps the code back to the same action.
 */
package com.cyvozo.braintrain.ui.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class CompleteInfoPermissionHelper {

    private static final String[] writeStoragePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] cameraPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    /**
     * Picking from the album needs only write-storage. The 0 passed to requestPermissions is what
     * onPermissionResult matches to retry pickAvatarFromAlbum.
     */
    static void requestStoragePermission(CompleteInfoActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, writeStoragePermissions)) {
            target.pickAvatarFromAlbum();
        } else {
            // Otherwise, request permission
            ActivityCompat.requestPermissions(target,
                    writeStoragePermissions, 0);
        }
    }

    /**
     * The camera path also needs storage. When both are granted, it calls takeAvatarPhoto.
     */
    static void requestCameraPermission(CompleteInfoActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, cameraPermissions)) {
            target.takeAvatarPhoto();
        } else {
            // Otherwise, request permission
            ActivityCompat.requestPermissions(target,
                    cameraPermissions, 1);
        }
    }

    /**
     * The action runs only when verifyPermissions accepts grantResults, so a partial grant for
     * code 1 (storage granted, camera denied) does nothing. Codes other than 0 and 1 are ignored.
     */
    static void onPermissionResult(CompleteInfoActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.pickAvatarFromAlbum();
                }
                break;
            }
            case 1: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.takeAvatarPhoto();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

}
