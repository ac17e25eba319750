/*
 * Runs as a notification listener whose lifetime is tied to the AltActivityManager keep-alive
 * service. When the system creates this listener, the keep-alive service is stopped, and when the
 * listener is destroyed, that service is started again.
 */
package com.melvabex.sandbox.s.proxy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.support.annotation.RequiresApi;

import com.melvabex.sandbox.s.service.AltActivityManager;

@SuppressLint("OverrideAbstract")
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class KeepAliveNotificationService extends NotificationListenerService {

    @Override
    public final void onCreate() {
        super.onCreate();
        // If the manager is not yet initialized, getInstance is first called on a new thread; the
        // stop call below does not wait for that thread to finish.
        if(!AltActivityManager.initialized()) {
            final Context service = KeepAliveNotificationService.this;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AltActivityManager.getInstance(service.getApplicationContext());
                }
            }).start();
        }

        try {
            AltActivityManager.getInstance(this.getApplicationContext()).stopKeepAliveService();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        AltActivityManager.getInstance(this.getApplicationContext()).startKeepAliveService();
    }
}
