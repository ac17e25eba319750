package com.melvabex.sandbox.badger;

/**
 * Holder for one badge update. When an extra is absent, count stays 0 and the strings stay null.
 */
public final class BadgerModel {
    private String packageName;
    private int badgerCount;
    private String className;

    public final String getPackageName() {
        return this.packageName;
    }

    public final void setBadgerCount(int i) {
        this.badgerCount = i;
    }

    public final void setPackageName(String str) {
        this.packageName = str;
    }

    public final int getBadgerCount() {
        return this.badgerCount;
    }

    public final void setClassName(String str) {
        this.className = str;
    }

    public final String getClassName() {
        return this.className;
    }

    @Override
    public final String toString() {
        return "BadgerModel{packageName='" + this.packageName + "', badgerCount=" + this.badgerCount + ", className='" + this.className + "'}";
    }
}
