/*
 * Holds process-wide static state for the host Application and decides at startup whether the
 * current process is a virtual one. initApplication stores the Application and copies four
 * settings from it into Configuration. attachBaseContext then derives the virtual pid from the
 * process name and creates the client engine only when MyUtils.isVPidAvailable accepts that pid.
 * onCreate and onCreateFromProvider start the engine for this process when one exists.
 */
package com.melvabex.sandbox;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.melvabex.sandbox.c.client.AltClientImpl;
import com.melvabex.sandbox.s.service.IEngineCallBack;
import com.melvabex.sandbox.utilities.Configuration;
import com.melvabex.sandbox.utilities.MyUtils;
import com.melvabex.sandbox.utilities.PackageManagerWrapper;

import java.util.List;

public class AltApplication {

    private static Application application = null;
    private static AltClientImpl engine = null;
    private static int vPid;

    private AltApplication() {

    }

    // Reads the virtual pid from a process name of the form "<package>:P<n>"
    private static int parseVPid(Context context) {
        // Stays -1 when the process name has no usable ":P<n>" suffix: "pkg:P3" gives 3, while
        // "pkg", "pkg:P" and "pkg:Px" give -1.
        int pid = -1;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo rapi : apps) {
            if (rapi.pid == android.os.Process.myPid()) {
                String[] strs = rapi.processName.split(":");
                if (strs != null && strs.length == 2 && strs[1].length() > 1 && strs[1].charAt(0) == 'P') {
                    try {
                        pid = Integer.parseInt(strs[1].substring(1));
                    } catch (Exception e) {
                    }
                    return pid;
                } else {
                    return pid;
                }
            }
        }
        System.exit(0); // current process not found
        return pid;
    }

    public static void attachBaseContext(Context context) {
        // Reads the stored application, not the argument, so initApplication must have run first.
        vPid = parseVPid(application);
        if (MyUtils.isVPidAvailable(vPid)) {
            engine = AltClientImpl.create(vPid);
        } else {
            // not running in a virtual process
            final PackageManagerWrapper pm = new PackageManagerWrapper(context, -1);
            pm.getInstalledPackages(PackageManager.MATCH_UNINSTALLED_PACKAGES);
            MyUtils.getBTAddress();
        }
    }

    public static Application getApplication() {
        return application;
    }

    public static int getVPid() {
        return vPid;
    }

    public static void initApplication(Application app) {
        application = app;
        // The Application must implement IEngineCallBack, otherwise this cast throws
        // ClassCastException.
        final IEngineCallBack callback = (IEngineCallBack) app;
        Configuration.HOST_ROOT_PATH = callback.getHostRootPath();
        Configuration.PROVIDER_PROXY_AUTHORITY_PREFIX = callback.getProviderPrefix();
        Configuration.AUTO_ADD_GMS_FG_PKGS = callback.shouldAutoAddGmsFgPkgs();
        Configuration.TASK_DESCRIPTION_END_LABEL = callback.getTaskDescriptionEndLabel();
    }

    public static boolean isLowMemoryMode(Context context) {
        final boolean res;
        // API level 16 and below always count as low memory.
        if (Build.VERSION.SDK_INT <= 16) {
            res = true;
        } else {
            final ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            final android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
            am.getMemoryInfo(info);
            // availMem is in bytes: 2147483648 bytes is 2048 MB, which is above 1500, so the
            // result is false.
            res = info.availMem / 1024 / 1024 <= 1500; // 1500 MB
        }
        return res;
    }

    public static void onCreate(Context context) {
        if (engine != null) {
            // The initProcess result is ignored here, unlike in onCreateFromProvider.
            engine.initProcess(context, -1, null, null);
        }
    }

    public static void onCreateFromProvider(Context context) {
        if (engine != null) {
            if (!engine.initProcess(context, -1, null, null)) {
                // Ends the process when engine setup fails on this path.
                System.exit(0);
            }
        }
    }

}
