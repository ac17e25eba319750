/*
 * Data for one queued crash-log request, filled in saveLog and read by writeCrashLog.
 */
package com.melvabex.sandbox.crash;

final class CrashRecord {
    public int delayMillis = 0;
    public boolean hasActivity;
    public String extraInfo;
    public String packageName;
    public String activityStack;
    public int uid;
    private AltCrashManager manager;
}
