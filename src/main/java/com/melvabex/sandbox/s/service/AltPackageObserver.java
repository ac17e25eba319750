/*
 * A callback interface for package lifecycle events. Events about virtual packages and about
 * plugin adds and removals carry a vuid, while system-package events carry only the package name.
 * Plugin add and remove also report whether the change was a replacement.
 */
package com.melvabex.sandbox.s.service;

/**
 * 包观察者
 */
public interface AltPackageObserver {
    void onVirtualPackageAdded(int vuid, String packageName);

    void onVirtualPackageRemoved(int vuid, String packageName);

    void onSystemPackageAdded(String packageName);

    void onSystemPackageReplaced(String packageName);

    void onSystemPackageRemoved(String packageName);

    void onPluginPackageAdded(int vuid, String packageName, boolean replaced);

    void onPluginPackageRemoved(int vuid, String packageName, boolean replaced);

    void onPluginPackageReplaced(String packageName);
    void onPluginAutoUpgradeSystemPackage(String packageName, boolean b);
}
