/*
 * Drives an app upgrade through one shared singleton. A caller configures it with chained setters,
 * then execute opens a transparent page that calls back into createDialog and commit. commit waits
 * for a broadcast with the permission result before startDownload runs. The download runs on a
 * plain thread that posts progress, completion and failure to the main looper. All state lives in
 * the one instance, so the setters must run before execute, and a new run overwrites the previous
 * settings.
 */
package com.cyvozo.braintrain.checkversion.v2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.cyvozo.braintrain.checkversion.callback.DownloadCallback;
import com.cyvozo.braintrain.checkversion.core.PermissionDialogActivity;
import com.cyvozo.braintrain.checkversion.util.VersionStorage;
import com.cyvozo.braintrain.checkversion.v2.builder.NotificationBuilder;
import com.cyvozo.braintrain.checkversion.v2.builder.VersionData;
import com.cyvozo.braintrain.checkversion.v2.listener.DialogCreator;
import com.cyvozo.braintrain.checkversion.v2.ui.VersionDialogActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本升级：execute 打开升级弹窗（DialogCreator 创建），确认后经 PermissionDialogActivity 申请存储权限，
 * 在后台线程把 APK 下载到版本目录（通知和 DownloadCallback 回报进度），下完交给系统安装。
 */
public class VersionChecker {

    /**
     * PermissionDialogActivity 广播权限结果用的 action
     */
    public static final String PERMISSION_ACTION = "com.allenliu.versionchecklib.filepermisssion.action";
    /**
     * Created lazily under the class lock; VersionDialogActivity reaches this same object through
     * getInstance, which is how the dialog gets versionData and dialogCreator.
     */
    private static VersionChecker instance;

    private VersionData versionData;
    private boolean forceDownload;
    private boolean showDownloadingDialog;
    private DialogCreator dialogCreator;
    private NotificationBuilder notificationBuilder;
    private DownloadCallback downloadCallback;
    /**
     * The application context saved by execute; commit and the download code use it, so they rely
     * on execute having run first.
     */
    private Context context;
    /**
     * Non-null only while the progress dialog is shown; closeDownloadingDialog resets it to null.
     */
    private ProgressDialog downloadingDialog;
    /**
     * Lets the download thread hand UI and callback work back to the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized VersionChecker getInstance() {
        if (instance == null) {
            instance = new VersionChecker();
        }
        return instance;
    }

    public VersionChecker download(VersionData versionData) {
        this.versionData = versionData;
        return this;
    }

    /**
     * true：总是重新下载；false：版本目录里已有这个 APK 就直接安装
     */
    public VersionChecker setForceDownload(boolean forceDownload) {
        this.forceDownload = forceDownload;
        return this;
    }

    /**
     * true：下载时在弹窗页显示进度框
     */
    public VersionChecker setShowDownloadingDialog(boolean showDownloadingDialog) {
        this.showDownloadingDialog = showDownloadingDialog;
        return this;
    }

    public VersionChecker setDialogCreator(DialogCreator dialogCreator) {
        this.dialogCreator = dialogCreator;
        return this;
    }

    public VersionChecker setNotificationBuilder(NotificationBuilder notificationBuilder) {
        this.notificationBuilder = notificationBuilder;
        return this;
    }

    public VersionChecker setDownloadCallback(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
        return this;
    }

    public void execute(Context context) {
        this.context = context.getApplicationContext();
        // FLAG_ACTIVITY_NEW_TASK is required because the page is started from an application
        // context, not an activity.
        this.context.startActivity(new Intent(this.context, VersionDialogActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public Dialog createDialog(Activity activity) {
        // Throws if setDialogCreator was never called, since dialogCreator is then null.
        return dialogCreator.createDialog(activity, versionData);
    }

    /**
     * 升级弹窗点了确认：先经 PermissionDialogActivity 申请存储权限，允许了再下载
     */
    public void commit(Activity host) {
        // With the progress dialog, the host page stays open as its owner; otherwise the page
        // finishes at once, and only the notification shows progress.
        if (showDownloadingDialog) {
            downloadingDialog = new ProgressDialog(host);
            downloadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadingDialog.setMessage("正在下载新版本");
            downloadingDialog.setCancelable(false);
            downloadingDialog.show();
        } else {
            host.finish();
        }
        // The receiver is registered before the permission page starts, so its broadcast cannot
        // arrive unheard. It unregisters itself on the first broadcast, so each commit handles
        // exactly one result.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                context.unregisterReceiver(this);
                // A missing result extra counts as refused, because the default is false.
                if (intent.getBooleanExtra("result", false)) {
                    startDownload();
                } else {
                    closeDownloadingDialog();
                }
            }
        }, new IntentFilter(PERMISSION_ACTION));
        context.startActivity(new Intent(context, PermissionDialogActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void startDownload() {
        final String url = versionData.getDownloadUrl();
        // The local name is the URL's last path segment: a URL whose path ends in /files/app.apk
        // saves to app.apk in the version directory, so two URLs with the same last segment share
        // one file.
        final File file = new File(VersionStorage.getVersionDir(), Uri.parse(url).getLastPathSegment());
        // With forceDownload false, any existing file of that name is installed directly, with no
        // callback or notification.
        if (!forceDownload && file.exists()) {
            closeDownloadingDialog();
            install(file);
            return;
        }
        downloadCallback.onStart();
        notificationBuilder.show(context, "正在下载新版本", 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // getContentLength gives -1 when the server sends no length, which keeps
                    // progress at 0 for the whole download.
                    long length = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int read;
                    int last = 0;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        // Integer percent of bytes written. For a 2,000,000-byte file, 8,192 bytes
                        // give 0 and 1,000,000 bytes give 50. Multiplying before dividing keeps
                        // precision, and the long type keeps done * 100 from overflowing.
                        final int progress = length > 0 ? (int) (done * 100 / length) : 0;
                        // Posting only when the percent changes limits main-thread work to at most
                        // about a hundred updates, however many buffers are read.
                        if (progress != last) {
                            last = progress;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onProgress(progress);
                                }
                            });
                        }
                    }
                    out.close();
                    in.close();
                    connection.disconnect();
                    // Completion is posted after the streams close, so install gets the fully
                    // written file.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onFinish(file);
                        }
                    });
                } catch (IOException e) {
                    // The partial file is removed, so a later run with forceDownload false does
                    // not install it.
                    file.delete();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeDownloadingDialog();
                            // Progress -1 makes NotificationBuilder leave out the progress bar for
                            // the failure text.
                            notificationBuilder.show(context, "下载失败", -1);
                        }
                    });
                }
            }
        }).start();
    }

    private void onProgress(int progress) {
        notificationBuilder.show(context, "正在下载新版本 " + progress + "%", progress);
        if (downloadingDialog != null) {
            downloadingDialog.setProgress(progress);
        }
        downloadCallback.onProgress(progress);
    }

    private void onFinish(File file) {
        // The notification goes first, then the dialog and its page, then the callback; install
        // comes last, so the installer opens after the page is gone.
        notificationBuilder.cancel(context);
        closeDownloadingDialog();
        downloadCallback.onFinish(file);
        install(file);
    }

    private void closeDownloadingDialog() {
        if (downloadingDialog != null) {
            downloadingDialog.dismiss();
            // Also finishes the page hosting the dialog, so that page closes whether the download
            // succeeds, fails or is refused.
            downloadingDialog.getOwnerActivity().finish();
            downloadingDialog = null;
        }
    }

    /**
     * 交给系统安装，N 以上经 FileProvider（authority 为包名）
     */
    private void install(File file) {
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName(), file) : Uri.fromFile(file);
        // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI; NEW_TASK is
        // needed because the start comes from the application context.
        context.startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }
}
