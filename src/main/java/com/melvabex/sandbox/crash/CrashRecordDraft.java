/*
 * Mirrors CrashRecord's fields as private members; its only constructor is private and nothing
 * here reads them.
 */
package com.melvabex.sandbox.crash;

final class CrashRecordDraft {
    private int delayMillis;
    private boolean hasActivity;
    private AltCrashManager manager;
    private String packageName;
    private String extraInfo;
    private String activityStack;
    private int uid;

    private CrashRecordDraft() {}
}
