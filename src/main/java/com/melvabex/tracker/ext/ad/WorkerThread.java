/*
 * Runs posted Runnables on this thread's Looper. The Handler is created on the first post,
 * postDelayed or removeCallbacks call, so start() must already have run. getHandler returns null
 * until one of those calls.
 */
package com.melvabex.tracker.ext.ad;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 基于Handler的工作线程
 */

public class WorkerThread extends HandlerThread {

    private Handler handler;

    public WorkerThread(String name) {
        super(name);
    }

    /**
     * Synchronized so that concurrent first callers share a single Handler.
     */
    private synchronized void waitForInitialization() {
        if (handler == null) {
            handler = new Handler(getLooper());
        }
    }

    Handler getHandler() {
        return handler;
    }

    void post(Runnable r) {
        waitForInitialization();
        handler.post(r);
    }

    void postDelayed(Runnable r, long delayMillis) {
        waitForInitialization();
        handler.postDelayed(r, delayMillis);
    }

    void removeCallbacks(Runnable r) {
        waitForInitialization();
        handler.removeCallbacks(r);
    }

}
