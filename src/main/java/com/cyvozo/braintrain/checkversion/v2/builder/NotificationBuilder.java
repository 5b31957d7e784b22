/*
 * Wraps NotificationManager so the version checker can show and update one download notification.
 * Every show call rebuilds it under the same fixed id, replacing the previous one, and cancel
 * removes it. The settings come from the chained setters and are read again at each show.
 */
package com.cyvozo.braintrain.checkversion.v2.builder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * 下载新版本时的通知：图标、是否响铃（只在第一次通知时响）、下载进度
 */
public class NotificationBuilder {

    private static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "version_download";

    private boolean ringtone;
    private int icon;

    public static NotificationBuilder create() {
        return new NotificationBuilder();
    }

    public NotificationBuilder setRingtone(boolean ringtone) {
        this.ringtone = ringtone;
        return this;
    }

    public NotificationBuilder setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    /**
     * 显示或更新通知，progress 为负时不显示进度条
     */
    public void show(Context context, String text, int progress) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only when absent, so on O and above its importance is fixed by
        // the ringtone value at the first show; later setRingtone calls change only the defaults
        // set below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "版本更新",
                    ringtone ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(text)
                .setOnlyAlertOnce(true)
                .setDefaults(ringtone ? Notification.DEFAULT_SOUND : 0);
        // Negative progress, such as the -1 used on failure, leaves out the bar; 0 to 100 shows a
        // determinate bar out of 100.
        if (progress >= 0) {
            builder.setProgress(100, progress, false);
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public void cancel(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }
}
