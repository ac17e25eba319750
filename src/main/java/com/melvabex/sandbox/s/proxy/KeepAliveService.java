package com.melvabex.sandbox.s.proxy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the host process in the foreground while the host is not a notification listener; its
 * notice leads to the listener settings.
 */
public class KeepAliveService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ServiceNotificationRemover.showForegroundNotice(this, -1);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
