/*
 * Manages the foreground notices that sandbox services need. showForegroundNotice puts a service
 * in the foreground under a fixed notification id. For negative stub ids it then starts this
 * remover service, which posts its own foreground notification with the same id and immediately
 * calls stopForeground(true) and stopSelf. Below API 18, a non-negative stub id instead starts a
 * hidden foreground service through LocalActivityService. At API 18 and above, tapping these
 * notices opens the notification listener settings.
 */
package com.melvabex.sandbox.s.proxy;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;

import com.melvabex.sandbox.AltApplication;
import com.melvabex.sandbox.activity.LocalActivityService;
import com.melvabex.sandbox.s.service.AltActivityManager;
import com.melvabex.sandbox.s.service.IEngineCallBack;

public class ServiceNotificationRemover extends Service {

    /**
     * Every notification posted here uses this one id, so the remover posts and removes under the
     * same id as the notice from showForegroundNotice.
     */
    private static final int notificationId = 218759168;

    public static void showForegroundNotice(Service service, int stubId) {
        IEngineCallBack api = (IEngineCallBack) AltApplication.getApplication();
        Notification.Builder builder = new Notification.Builder(service.getApplicationContext());
        builder.setSmallIcon(api.getHostNotificationIcon());
        builder.setContentTitle("不可见通知");
        builder.setContentText("点击移除");
        // Only negative stub ids get a tap action. Below API 18 it is AltActivityManager's hidden
        // foreground PendingIntent for that stub; otherwise it opens the notification listener
        // settings in a new task.
        if (stubId < 0) {
            if (Build.VERSION.SDK_INT < 18) {
                PendingIntent pendingIntent = AltActivityManager
                        .getInstance(service).getHiddenForegroundServiceIntent(stubId);
                builder.setContentIntent(pendingIntent);
            } else {
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(service, 0, intent, 0);
                builder.setContentIntent(pendingIntent);
            }
        }
        Notification notification = builder.getNotification();
        service.startForeground(notificationId, notification);

        // Negative ids start the remover. Non-negative ids below API 18 start a hidden foreground
        // service for the stub, and non-negative ids at API 18 and above need nothing more.
        if (stubId < 0) {
            Intent intent = new Intent(service, ServiceNotificationRemover.class);
            service.startService(intent);
        } else if (Build.VERSION.SDK_INT < 18) {
            LocalActivityService.getInstance().startHiddenForegroundService(stubId);
        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The same post-then-remove sequence runs twice, using different contexts and titles. If
        // the first attempt throws, the exception is printed and the second attempt still runs.
        try {
            IEngineCallBack api = (IEngineCallBack) AltApplication.getApplication();
            Notification.Builder builder = new Notification.Builder(getApplicationContext());
            builder.setSmallIcon(api.getHostNotificationIcon());
            builder.setContentTitle("Remove Service Notification");
            builder.setContentText("Remove Service Notification");

            // Only at API 18 and above does the notice link to the notification listener settings.
            if (Build.VERSION.SDK_INT >= 18) {
                Intent notificatonIntent =
                        new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                notificatonIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(getApplicationContext(), 0, notificatonIntent, 0);
                builder.setContentIntent(pendingIntent);
            }

            Notification notification = builder.getNotification();
            startForeground(notificationId, notification);

            // Remove this notification.
            stopForeground(true);

            stopSelf();

        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            IEngineCallBack api = (IEngineCallBack) AltApplication.getApplication();
            Notification.Builder builder = new Notification.Builder(getBaseContext());
            builder.setSmallIcon(api.getHostNotificationIcon());
            builder.setContentTitle("移除服务通知");
            builder.setContentText("移除服务通知");
            Notification notification = builder.getNotification();
            startForeground(notificationId, notification);


            // Remove this notification.
            stopForeground(true);

            this.stopSelf();
        } catch ( Exception e) {
            e.printStackTrace();
        }

        return START_NOT_STICKY;
    }
}
