/*
 * A callback interface told when a package, identified by vuid and name, starts or stops.
 */
package com.melvabex.sandbox.s.service;

/**
 * 包状态维测观察者
 */
public interface AltPackageStatsObserver {
    void onPackageStarted(int vuid, String packageName);
    void onPackageStopped(int vuid, String packageName);
}
