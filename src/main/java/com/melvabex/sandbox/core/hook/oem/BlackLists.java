package com.melvabex.sandbox.core.hook.oem;

import android.content.ComponentName;
import android.content.Intent;

import com.melvabex.sandbox.c.client.AltClientImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Static deny lists the sandbox hooks consult, the counterpart of WhiteLists. The collections are
 * public and mutable; onGmsUnSupport and addPerAppBlockedPackages fill them at runtime.
 */
public class BlackLists {
    public static Set<String> BLOCKED_PACKAGES = new HashSet<>();
    public static Set<String> BLOCKED_PROVIDERS = new HashSet<>();
    public static Set<String> BLOCKED_ACTIVITY_ACTIONS = new HashSet<>();
    public static Set<String> BLOCKED_BROADCAST_ACTIONS = new HashSet<>();
    /** Packages blocked only inside the processes of one init package. */
    public static Map<String, Set<String>> PER_APP_BLOCKED_PACKAGES = new HashMap<>();

    /** Without GMS support every GMS package is treated as absent. */
    public static void onGmsUnSupport() {
        synchronized (BLOCKED_PACKAGES) {
            BLOCKED_PACKAGES.addAll(WhiteLists.GMS_PKG_LIST);
        }
    }

    public static void addPerAppBlockedPackages(String initPackage, String packageName) {
        synchronized (PER_APP_BLOCKED_PACKAGES) {
            Set<String> packages = PER_APP_BLOCKED_PACKAGES.get(initPackage);
            if (packages == null) {
                packages = new HashSet<>();
                PER_APP_BLOCKED_PACKAGES.put(initPackage, packages);
            }
            packages.add(packageName);
        }
    }

    public static boolean shouldBlockPackage(String packageName) {
        if (packageName == null) {
            return false;
        }
        synchronized (BLOCKED_PACKAGES) {
            if (BLOCKED_PACKAGES.contains(packageName)) {
                return true;
            }
        }
        AltClientImpl client = AltClientImpl.getInstance();
        String initPackage = client != null ? AltClientImpl.getInitPackage() : null;
        synchronized (PER_APP_BLOCKED_PACKAGES) {
            Set<String> packages = PER_APP_BLOCKED_PACKAGES.get(initPackage);
            return packages != null && packages.contains(packageName);
        }
    }

    /** A provider is blocked by its authority, or when the authority lies under a blocked package name. */
    public static boolean shouldBlockProvider(String authority) {
        if (authority == null) {
            return false;
        }
        if (BLOCKED_PROVIDERS.contains(authority)) {
            return true;
        }
        synchronized (BLOCKED_PACKAGES) {
            for (String pkg : BLOCKED_PACKAGES) {
                if (authority.equals(pkg) || authority.startsWith(pkg + ".")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean shouldBlockActivityAction(Intent intent) {
        return intent != null && intent.getAction() != null && BLOCKED_ACTIVITY_ACTIONS.contains(intent.getAction());
    }

    public static boolean shouldBlockBroadcastAction(String action) {
        return BLOCKED_BROADCAST_ACTIONS.contains(action);
    }

    /** A service outside the sandbox is blocked when its package, or the package the intent names, is blocked. */
    public static boolean shouldBlockOuterService(String packageName, Intent intent) {
        if (shouldBlockPackage(packageName)) {
            return true;
        }
        if (intent != null) {
            ComponentName component = intent.getComponent();
            return shouldBlockPackage(component != null ? component.getPackageName() : intent.getPackage());
        }
        return false;
    }
}
