/*
 * Holds fixed sets of packages and broadcast actions, filled once in the static initializer and
 * queried through the static is... methods. The GMS packages are split into foreground and
 * background groups, merged into GMS_PKG_LIST, and fed into WHITE_LIST_APPS by
 * onGmsSupportChanged. Some contents depend on the runtime: one GMS entry is added only on Android
 * O, FULL_REDIRECTIONS is filled only on non-x86 ABIs, and one of its entries only below API 21.
 * Every collection is a public, mutable static field, so a change made by any caller is seen by
 * every query.
 */
package com.melvabex.sandbox.core.hook.oem;

import android.content.Intent;
import android.os.Build;

import com.melvabex.sandbox.utilities.Configuration;
import com.melvabex.sandbox.utilities.MachineUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WhiteLists {
    public static final String FACEBOOK = "com.facebook.katana";
    /**
     * Its keys are what isCoreApp checks, and no query here reads the Boolean values.
     * onGmsSupportChanged sets background GMS packages to false and foreground ones to true.
     */
    public static Map<String, Boolean> WHITE_LIST_APPS = new HashMap<>();

    public static final String GMS = "com.google.android.gms";
    public static final String GMS_VENDING = "com.android.vending";
    public static final String GMS_ANDROID_WEAR_PKG = "com.google.android.wearable.app";
    public static final String GMS_ANDROID_WEAR_PKG_CN = "com.google.android.wearable.app.cn";

    public static final String GOOGLE_SHARE_UID = "com.google.uid.shared";

    public static Set<String> FORGE_UID_GROUPS = new HashSet<>();
    public static Set<String> NOTIFICATION_FIXBG_WHITE_LIST = new HashSet<>();

    /**
     * Read by isStaticReceiverPersistent, which ignores this set entirely in low-memory mode.
     */
    public static Set<String> SYSTEM_BROADCAST_WAKEUP_APPS = new HashSet<>();

    public static final String CHOOSE_ACCOUNT_ACTIVITY = "android.accounts.ChooseTypeAndAccountActivity";

    public static Set<String> GMS_PKG_LIST = new HashSet<>();
    /**
     * A package may be in both groups, as "com.google.android.play.games" and GMS are;
     * GMS_PKG_LIST is their union, so such a package appears there once.
     */
    public static Set<String> GMS_FG_PKG_LIST = new HashSet<>();
    public static Set<String> GMS_BG_PKG_LIST = new HashSet<>();

    public static Set<String> SYSTEM_PROTECT_BROADCAST_ACTIONS = new HashSet<>();
    public static Set<String> ALWAYS_ON_BROADCASTS = new HashSet<>();
    public static Set<String> APP_CRASH_NOT_EXIT = new HashSet<>();
    public static Set<String> APP_NEED_APPLICATION_NULL_BEFORE_MAKE = new HashSet<>();

    public static Set<String> FULL_REDIRECTIONS = new HashSet<>();

    static {
        WHITE_LIST_APPS.put("com.xiaomi.gamecenter.sdk.service", false);
        WHITE_LIST_APPS.put("com.meizu.gamecenter.service", false);

        GMS_FG_PKG_LIST.add(GMS_VENDING);
        GMS_FG_PKG_LIST.add("com.google.android.play.games");
        GMS_FG_PKG_LIST.add(GMS);
        GMS_FG_PKG_LIST.add(GMS_ANDROID_WEAR_PKG);
        GMS_FG_PKG_LIST.add(GMS_ANDROID_WEAR_PKG_CN);
        GMS_BG_PKG_LIST.add("com.google.android.gsf");
        GMS_BG_PKG_LIST.add("com.google.android.play.games");
        GMS_BG_PKG_LIST.add("com.google.android.gms");
        GMS_BG_PKG_LIST.add("com.google.android.gsf.login");
        GMS_BG_PKG_LIST.add("com.google.android.backuptransport");
        GMS_BG_PKG_LIST.add("com.google.android.backup");
        GMS_BG_PKG_LIST.add("com.google.android.configupdater");
        GMS_BG_PKG_LIST.add("com.google.android.syncadapters.contacts");
        GMS_BG_PKG_LIST.add("com.google.android.feedback");
        GMS_BG_PKG_LIST.add("com.google.android.onetimeinitializer");
        GMS_BG_PKG_LIST.add("com.google.android.partnersetup");
        GMS_BG_PKG_LIST.add("com.google.android.setupwizard");
        GMS_BG_PKG_LIST.add("com.google.android.syncadapters.calendar");
        // This background package exists only when MachineUtils.isAndroid_O() is true, so
        // GMS_PKG_LIST differs by platform.
        if (MachineUtils.isAndroid_O()) {
            GMS_BG_PKG_LIST.add("com.google.android.gms.policy_sidecar_o");
        }
        // The union must be built after both groups are filled and before onGmsSupportChanged,
        // which reads the groups to seed WHITE_LIST_APPS.
        GMS_PKG_LIST.addAll(GMS_BG_PKG_LIST);
        GMS_PKG_LIST.addAll(GMS_FG_PKG_LIST);
        // Example: with support true, the background loop puts GMS as false; if
        // AUTO_ADD_GMS_FG_PKGS is set, the foreground loop then puts it again as true. The later
        // put wins, so a package in both groups ends up true.
        onGmsSupportChanged(true);

        // On an "x86" process ABI this whole block is skipped and FULL_REDIRECTIONS stays empty.
        if (!"x86".equals(MachineUtils.getProcessAbi())) {
            FULL_REDIRECTIONS.add("com.dewmobile.kuaiya");
            FULL_REDIRECTIONS.add("com.qihoo.appstore");
            FULL_REDIRECTIONS.add("com.feiniu.market");
            FULL_REDIRECTIONS.add("com.hcg.cok.ewan");
            FULL_REDIRECTIONS.add("jp.naver.line.android");
            FULL_REDIRECTIONS.add("com.whatsapp");
            FULL_REDIRECTIONS.add("com.ea.gp.fifamobile");
            FULL_REDIRECTIONS.add("com.whaff.whaffapp");
            FULL_REDIRECTIONS.add("com.example.businesshall");
            FULL_REDIRECTIONS.add("com.ubercab");
            // On API 21 and later this package is left out of FULL_REDIRECTIONS, even on non-x86
            // ABIs.
            if (Build.VERSION.SDK_INT < 21) {
                FULL_REDIRECTIONS.add("com.facebook.katana");
            }
        }

        FORGE_UID_GROUPS.add(GOOGLE_SHARE_UID);

        NOTIFICATION_FIXBG_WHITE_LIST.add("com.tencent.mobileqq");

        SYSTEM_BROADCAST_WAKEUP_APPS.add("com.tencent.mobileqq");
        SYSTEM_BROADCAST_WAKEUP_APPS.add("com.tencent.mm");
        SYSTEM_BROADCAST_WAKEUP_APPS.add("com.immomo.momo");
        SYSTEM_BROADCAST_WAKEUP_APPS.add("com.tencent.qqlite");
        SYSTEM_BROADCAST_WAKEUP_APPS.add("com.whatsapp");
        SYSTEM_BROADCAST_WAKEUP_APPS.add(FACEBOOK);
        SYSTEM_BROADCAST_WAKEUP_APPS.add("com.tencent.minihd.qq");
        SYSTEM_BROADCAST_WAKEUP_APPS.add("jp.naver.line.android");
        SYSTEM_BROADCAST_WAKEUP_APPS.add("com.alibaba.android.rimet");
        SYSTEM_BROADCAST_WAKEUP_APPS.add("com.tencent.mobileqqi");
        SYSTEM_BROADCAST_WAKEUP_APPS.add("com.xiaomi.shop");

        SYSTEM_PROTECT_BROADCAST_ACTIONS.add(Intent.ACTION_PACKAGE_ADDED);
        SYSTEM_PROTECT_BROADCAST_ACTIONS.add(Intent.ACTION_PACKAGE_REMOVED);
        SYSTEM_PROTECT_BROADCAST_ACTIONS.add(Intent.ACTION_PACKAGE_FIRST_LAUNCH);
        SYSTEM_PROTECT_BROADCAST_ACTIONS.add("android.intent.action.PROXY_CHANGE");

        ALWAYS_ON_BROADCASTS.add("com.google.android.c2dm.intent.RECEIVE");

        APP_CRASH_NOT_EXIT.add("com.linecorp.LGGRTHN");
        APP_CRASH_NOT_EXIT.add("com.enstage.wibmo.hdfc");

        APP_NEED_APPLICATION_NULL_BEFORE_MAKE.add("com.bilibili.app.in");
        APP_NEED_APPLICATION_NULL_BEFORE_MAKE.add("tv.danmaku.bili");
        APP_NEED_APPLICATION_NULL_BEFORE_MAKE.add("com.bilibili.app.blue");
    }

    /**
     * Repeats the GMS part of the static initializer. Because the lists are sets, running it again
     * adds no duplicates, and the closing onGmsSupportChanged(true) puts back any GMS entries that
     * were removed from WHITE_LIST_APPS.
     */
    private static void initGmsPackages() {
        GMS_FG_PKG_LIST.add(GMS_VENDING);
        GMS_FG_PKG_LIST.add("com.google.android.play.games");
        GMS_FG_PKG_LIST.add(GMS);
        GMS_FG_PKG_LIST.add(GMS_ANDROID_WEAR_PKG);
        GMS_FG_PKG_LIST.add(GMS_ANDROID_WEAR_PKG_CN);
        GMS_BG_PKG_LIST.add("com.google.android.gsf");
        GMS_BG_PKG_LIST.add("com.google.android.play.games");
        GMS_BG_PKG_LIST.add("com.google.android.gms");
        GMS_BG_PKG_LIST.add("com.google.android.gsf.login");
        GMS_BG_PKG_LIST.add("com.google.android.backuptransport");
        GMS_BG_PKG_LIST.add("com.google.android.backup");
        GMS_BG_PKG_LIST.add("com.google.android.configupdater");
        GMS_BG_PKG_LIST.add("com.google.android.syncadapters.contacts");
        GMS_BG_PKG_LIST.add("com.google.android.feedback");
        GMS_BG_PKG_LIST.add("com.google.android.onetimeinitializer");
        GMS_BG_PKG_LIST.add("com.google.android.partnersetup");
        GMS_BG_PKG_LIST.add("com.google.android.setupwizard");
        GMS_BG_PKG_LIST.add("com.google.android.syncadapters.calendar");
        if (MachineUtils.isAndroid_O()) {
            GMS_BG_PKG_LIST.add("com.google.android.gms.policy_sidecar_o");
        }
        GMS_PKG_LIST.addAll(GMS_BG_PKG_LIST);
        GMS_PKG_LIST.addAll(GMS_FG_PKG_LIST);
        onGmsSupportChanged(true);
    }

    /**
     * Only the action is compared; an intent with a null action yields false, since no null entry
     * is ever added here.
     */
    public static boolean isAlwaysOnBroadcast(Intent intent){
        String action = intent.getAction();
        return ALWAYS_ON_BROADCASTS.contains(action);
    }

    /**
     * Configuration.LOW_MEMORY_MODE overrides the set and makes every package non-persistent.
     */
    public static boolean isStaticReceiverPersistent(String pkg) {
        if (Configuration.LOW_MEMORY_MODE) return false;
        return SYSTEM_BROADCAST_WAKEUP_APPS.contains(pkg);
    }

    public static boolean isGMSPackage(String pkg) {
        return GMS_PKG_LIST.contains(pkg);
    }

    public static boolean isNotGMSPackage(String pkg) {
        return !isGMSPackage(pkg);
    }

    public static boolean isAppCrashNotExit(String pkg) {
        return APP_CRASH_NOT_EXIT.contains(pkg);
    }

    public static boolean isAppNeedNullApp(String pkg) {
        return APP_NEED_APPLICATION_NULL_BEFORE_MAKE.contains(pkg);
    }

    /**
     * A package is core if it is any key of WHITE_LIST_APPS, whatever its Boolean, or is in
     * GMS_PKG_LIST. The second check keeps GMS packages core even after onGmsSupportChanged(false)
     * has removed them from the map.
     */
    public static boolean isCoreApp(String packageName) {
        return WHITE_LIST_APPS.keySet().contains(packageName) || GMS_PKG_LIST.contains(packageName);
    }

    /**
     * Removal mirrors addition, so foreground packages are removed only when AUTO_ADD_GMS_FG_PKGS
     * is set, the only case in which they were added. Entries outside the GMS lists, such as the
     * two put at the start of the static initializer, are never touched.
     */
    public static void onGmsSupportChanged(boolean support) {
        if (support) {
            for (String str : GMS_BG_PKG_LIST) {
                WHITE_LIST_APPS.put(str, false);
            }
            if (Configuration.AUTO_ADD_GMS_FG_PKGS) {
                for (String str : GMS_FG_PKG_LIST) {
                    WHITE_LIST_APPS.put(str, true);
                }
            }
        } else {
            for (String str : GMS_BG_PKG_LIST) {
                WHITE_LIST_APPS.remove(str);
            }
            if (Configuration.AUTO_ADD_GMS_FG_PKGS) {
                for (String str : GMS_FG_PKG_LIST) {
                    WHITE_LIST_APPS.remove(str);
                }
            }
        }
    }
}
