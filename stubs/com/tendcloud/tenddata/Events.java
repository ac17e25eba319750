package com.tendcloud.tenddata;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the TalkingData SDK's Events (not served by any registry): the event task type
 * that MessageHandler posts and per-id monitors that add up the time spent between begin and end.
 */
final class Events {
    static class EventTask {
    }

    static final class Monitor {
        private static final Map<Integer, Monitor> monitors = new HashMap<>();
        private long start;
        long totalMillis;

        static synchronized Monitor get(int id) {
            Monitor monitor = monitors.get(id);
            if (monitor == null) {
                monitor = new Monitor();
                monitors.put(id, monitor);
            }
            return monitor;
        }

        void begin() {
            start = SystemClock.elapsedRealtime();
        }

        void end() {
            totalMillis += SystemClock.elapsedRealtime() - start;
        }
    }
}
