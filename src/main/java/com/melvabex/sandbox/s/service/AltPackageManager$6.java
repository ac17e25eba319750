package com.melvabex.sandbox.s.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class InnerHandler extends Handler {
    private final AltPackageManager manager;

    InnerHandler(AltPackageManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Removing any queued duplicates after handling turns a burst of requests into a
            // single save.
            case 0: // save package settings

                manager.saveUserPackageData();
                removeMessages(0);
                break;
            case 1: // wake up apps
                manager.activityManager.wakeupApps(false);
                // Wake-up requests collapse the same way. wakeupApps is always called with false.
                removeMessages(1);
                break;
            default:
                break;
        }
    }
}
