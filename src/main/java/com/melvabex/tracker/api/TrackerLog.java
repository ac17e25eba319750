package com.melvabex.tracker.api;

import android.util.Log;

/**
 * The tracker's logger: hands its messages on to android.util.Log.
 */
public class TrackerLog {
    private static final TrackerLog instance = new TrackerLog();

    public static TrackerLog getLogger() {
        return instance;
    }

    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
