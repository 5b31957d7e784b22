/*
 * Implemented by the app to build its own upgrade dialog; VersionDialogActivity looks up both
 * button ids in the returned dialog, so a dialog missing either one fails on a null view.
 */
package com.cyvozo.braintrain.checkversion.v2.listener;

import android.app.Dialog;
import android.content.Context;

import com.cyvozo.braintrain.checkversion.v2.builder.VersionData;

/**
 * 创建升级弹窗。弹窗里 id 为 versionchecklib_version_dialog_commit 的 View 开始下载，
 * versionchecklib_version_dialog_cancel 的关闭弹窗。
 */
public interface DialogCreator {

    Dialog createDialog(Context context, VersionData versionInfo);
}
