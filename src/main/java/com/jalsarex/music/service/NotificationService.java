/*
 * Runs as a started-only foreground service that shows a single app notification, opening Launcher
 * when tapped. Each start command rebuilds the notification and re-enters the foreground;
 * destroying the service removes it.
 */
package com.jalsarex.music.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.jalsarex.music.activity.Launcher;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;

/**
 * 推送开启的常驻通知服务：运行时在通知栏保留一条应用通知，点击打开应用；推送关闭时停止并移除通知
 */
public class NotificationService extends Service {

    private static final int NOTIFICATION_ID = 2;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, so the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent launch = new Intent(this, Launcher.class);
        PendingIntent content = PendingIntent.getActivity(this, 0, launch, 0);
        // From API 26 the notification is tied to the channel created in
        // JalsarexApplication.onCreate; older versions use the channel-less builder.
        Notification notification = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, JalsarexApplication.NOTIFICATION_CHANNEL) : new Notification.Builder(this))
                .setSmallIcon(R.drawable.icon_logo)
                .setContentTitle(getString(R.string.app_name))
                .setContentIntent(content)
                .getNotification();
        // A fixed id means repeated starts replace the same notification rather than adding more.
        startForeground(NOTIFICATION_ID, notification);
        // START_STICKY asks the system to recreate the service after its process is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // true removes the notification along with leaving the foreground.
        stopForeground(true);
        super.onDestroy();
    }
}
