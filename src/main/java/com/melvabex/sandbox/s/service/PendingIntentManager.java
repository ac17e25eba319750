/*
 * Tracks pending-intent records keyed by their binder token, each with a creator and type, and
 * prunes them on the main thread every five minutes. Every map access synchronizes on the map. The
 * cleanup task is posted when a record is added to an empty map and cancelled when removal empties
 * it, and after each run it posts itself again.
 */
package com.melvabex.sandbox.s.service;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class PendingIntentManager {

    /**
     * 5 × 60 × 1000 = 300000 ms between cleanup runs.
     */
    private static final long CLEANUP_INTERVAL_MS = 5 * 60 * 1000; //5分钟检查一次

    public PendingIntentManager() {
        this.handler = new Handler(Looper.getMainLooper());
        this.pendingIntents = new HashMap<>();
    }

    public final PendingIntentData getPendingIntentData(IBinder target) {
        synchronized (pendingIntents) {
            return pendingIntents.get(target);
        }
    }

    public final void putPendingIntent(IBinder target, String creator, int type) {
        synchronized (pendingIntents) {
            // The cleanup is posted when the map goes from empty to its first record.
            if (pendingIntents.size() == 0) {
                handler.postDelayed(cleanupTask, CLEANUP_INTERVAL_MS);
            }

            PendingIntentData data = pendingIntents.get(target);
            // A repeat put for the same token updates creator and type in place and keeps the
            // existing record.
            if (data == null) {
                data = new PendingIntentData(creator, target, type);
                pendingIntents.put(target, data);
            } else {
                data.creator = creator;
                data.type = type;
            }
        }
    }

    public final void removePendingIntent(IBinder target) {
        synchronized (pendingIntents) {
            pendingIntents.remove(target);
            // removeCallbacks drops every queued copy of the cleanup task once the last record is
            // gone.
            if (pendingIntents.size() == 0) {
                handler.removeCallbacks(cleanupTask);
            }
        }
    }

    private Handler handler;
    private Map<IBinder, PendingIntentData> pendingIntents;

    private Runnable cleanupTask = new Runnable() {
        @Override
        public final void run() {
            synchronized (pendingIntents) {
                Iterator<Map.Entry<IBinder, PendingIntentData>> iterator = pendingIntents.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<IBinder, PendingIntentData> entry = iterator.next();
                    // Records whose pendingIntent is null, or whose target package is null, are
                    // dropped; all others are kept.
                    if (entry.getValue().pendingIntent == null || entry.getValue().pendingIntent.getTargetPackage() == null) {
                        iterator.remove();
                    }
                }
            }

            // The task posts itself again even when the map is now empty; only the removeCallbacks
            // in removePendingIntent stops it.
            handler.postDelayed(this, CLEANUP_INTERVAL_MS);
        }
    };
}
