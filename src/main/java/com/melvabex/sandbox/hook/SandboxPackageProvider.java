/*
 * Runs package housekeeping for sandboxed apps in whichever process hosts this provider. Static
 * helpers pack arguments into a Bundle under shared KEY_* names and send them through
 * ContentProviderCompat.call to AUTHORITY_URI, and call() on the receiving side dispatches on the
 * method string to the matching worker. The workers measure per-user package folders with a native
 * scanner, move and then delete data directories, pre-optimize dex files, kill processes and reap
 * orphans. Client and server must agree on both the method names and the key strings, because a
 * mismatch yields a null reply or default values rather than an error.
 */
package com.melvabex.sandbox.hook;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.melvabex.sandbox.NativeObserver;
import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.activity.LocalPackageService;
import com.melvabex.sandbox.s.service.AltUser;
import com.melvabex.sandbox.utilities.Configuration;
import com.melvabex.sandbox.utilities.ContentProviderCompat;

import dalvik.system.DexFile;

import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.Set;

public final class SandboxPackageProvider extends ContentProvider {
    private static String PACKAGE_SIZE_METHOD = "getPackageSize";
    private static String CLEAR_DATA_METHOD = "clearData";
    private static String FORCE_STOP_METHOD = "forceStop";
    private static String OPTIMIZE_METHOD = "optimize";
    private static String KILL_ORPHANS_METHOD = "killOrphans";
    private static String UPDATE_AD_ID_METHOD = "updateAdId";
    private static String RUNNING_PROCESSES_METHOD = "getRunningAppProcesss";
    private static String KEY_PACKAGE = "package";
    private static String KEY_VUID = "vuid";
    private static String KEY_STATS = "stats";
    private static String KEY_ASYNC = "async";
    private static String KEY_PID = "pid";
    private static String KEY_APK = "apk";
    private static String KEY_KILL_ALL = "kill_all";
    private static String KEY_USER = "user";
    private static String KEY_UPDATE = "update";
    private static String KEY_RUNNING_PROCESS = "running_process";
    private static Uri AUTHORITY_URI = Uri.parse("content://" + Configuration.NATIVE_64BIT_HELPER_AUTHORITY);

    /**
     * Base for native scan callbacks that reports no cancellation and a zero cancel-check
     * threshold, so subclasses implement only onResult.
     */
    abstract static class SizeObserver implements NativeObserver {
        private static int defaultThreshold() {
            return 20;
        }

        @Override
        public int cancelCheckThreshold() {
            return 0;
        }

        @Override
        public boolean isCancled() {
            return false;
        }

        @Override
        public abstract void onResult(int i, long j);
    }

    /**
     * The one-element array lets the anonymous callback write into a local. The returned size is
     * the last value reported with conditions 1, or 0 if no such report arrived before
     * nativeScanFolder returned.
     */
    private static long getFolderSize(String path) {
        final long[] result = new long[]{0};
        NativeUtils.nativeScanFolder(new SizeObserver() {
            @Override
            public final void onResult(int conditions, long size) {
                if (conditions == 1) {
                    result[0] = size;
                }
            }
        }, path);
        return result[0];
    }

    /**
     * Client side of getPackageSize: returns the PackageStats from the reply, or null when the
     * reply is null or the call throws.
     */
    public static PackageStats getPackageStats(Context context, int vuid, String packageName) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_VUID, vuid);
        bundle.putString(KEY_PACKAGE, packageName);
        Bundle bundle2 = null;
        try {
            bundle2 = ContentProviderCompat.call(context, AUTHORITY_URI, PACKAGE_SIZE_METHOD, null, bundle);
            if (bundle2 != null) {
                return (PackageStats) bundle2.getParcelable(KEY_STATS);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bundle computePackageSize(Bundle extras) {
        int vuid = extras.getInt(KEY_VUID);
        String packageName = extras.getString(KEY_PACKAGE);
        PackageStats stats = new PackageStats(packageName);
        // Cache folders are measured first so their sizes can be subtracted from the totals below.
        stats.cacheSize = getFolderSize(LocalPackageService.getRootDataPath(vuid, packageName) + "cache/");
        stats.externalCacheSize = getFolderSize(LocalPackageService.getExternalStorageRootDataAppPath(vuid, packageName) + "cache/");
        // Data size excludes the cache: a 500-byte data root that holds a 120-byte cache/ folder
        // gives dataSize 380.
        stats.dataSize = getFolderSize(LocalPackageService.getRootDataPath(vuid, packageName)) - stats.cacheSize;
        stats.externalDataSize = getFolderSize(LocalPackageService.getExternalStorageRootDataAppPath(vuid, packageName)) - stats.externalCacheSize;
        // Code size comes from the .dex sibling of the plugin source path; if that file is absent,
        // codeSize keeps its constructed value.
        File srcApkFile = new File(LocalPackageService.getPlugin64SourcePath(packageName).replace(".apk", ".dex"));
        if (srcApkFile.exists()) {
            stats.codeSize = srcApkFile.length();
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_STATS, stats);
        return bundle;
    }

    private static List<ActivityManager.RunningAppProcessInfo> getRunningProcesses(Context context) {
        List<ActivityManager.RunningAppProcessInfo> bundle = null;
        try {
            // Any failure, including a null reply, is caught and turns the whole result into null.
            bundle = ContentProviderCompat.call(context, AUTHORITY_URI, RUNNING_PROCESSES_METHOD, null, null).getParcelableArrayList(KEY_RUNNING_PROCESS);
            int i = 0;
            // The index advances only when nothing was removed. After index 0 is removed from
            // [self, a], entry a shifts into index 0 and is still checked.
            while (i < bundle.size()) {
                if (bundle.get(i).pid == android.os.Process.myPid()) {
                    bundle.remove(i);
                } else {
                    i++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            bundle = null;
        }
        return bundle;
    }

    /**
     * Sends a single Integer under KEY_PID, while forceStopProcesses sends an int[] under the same
     * key; forceStop on the receiving side tells the two apart by type.
     */
    private static void forceStopProcess(Context context, int pid) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_PID, pid);
        try {
            ContentProviderCompat.call(context, AUTHORITY_URI, FORCE_STOP_METHOD, null, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void clearPackageData(Context context, int vuid, String packageName, boolean async) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_VUID, vuid);
        bundle.putString(KEY_PACKAGE, packageName);
        bundle.putBoolean(KEY_ASYNC, async);
        try {
            ContentProviderCompat.call(context, AUTHORITY_URI, CLEAR_DATA_METHOD, null, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void forceStopProcesses(Context context, Set<Integer> pids) {
        Bundle bundle = new Bundle();
        // Pids are copied in the set's iteration order, and an empty set sends an empty array,
        // which kills nothing.
        int[] array = new int[pids.size()];
        int i = 0;
        for (Integer integer : pids) {
            array[i++] = integer.intValue();
        }
        bundle.putIntArray(KEY_PID, array);
        try {
            ContentProviderCompat.call(context, AUTHORITY_URI, FORCE_STOP_METHOD, null, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void killOrphans(Context context, boolean kill) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_KILL_ALL, kill);
        try {
            ContentProviderCompat.call(context, AUTHORITY_URI, KILL_ORPHANS_METHOD, null, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void optimizePackages(Context context, String[] apks, String[] packages) {
        Bundle bundle = new Bundle();
        bundle.putStringArray(KEY_APK, apks);
        bundle.putStringArray(KEY_PACKAGE, packages);
        try {
            ContentProviderCompat.call(context, AUTHORITY_URI, OPTIMIZE_METHOD, null, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other helpers, this one does not catch exceptions, so call failures reach the
     * caller. A returned user is copied into the caller's object, and the result is the reply's
     * KEY_UPDATE flag, which is false when the key is absent.
     */
    private static boolean updateAdId(Context context, AltUser user) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_USER, user);
        Bundle bundle2 = ContentProviderCompat.call(context, AUTHORITY_URI, UPDATE_AD_ID_METHOD, null, bundle);
        AltUser user2 = (AltUser) bundle2.getParcelable(KEY_USER);
        if (user2 != null) {
            user.copyFrom(user2);
        }
        return bundle2.getBoolean(KEY_UPDATE);
    }

    /**
     * Server side of clearData: moves the package's internal and external data directories into
     * rubbish directories under one unique name, then removes the moved trees.
     */
    private static Bundle clearData(Bundle extras) {
        int vuid = extras.getInt(KEY_VUID);
        String packageName = extras.getString(KEY_PACKAGE);
        boolean async = extras.getBoolean(KEY_ASYNC);
        String dataPath = LocalPackageService.getRootDataPath(vuid, packageName);
        String extsDataPath = LocalPackageService.getExternalStorageRootDataAppPath(vuid, packageName);
        // The rubbish directories are created on demand so the renames below have an existing
        // parent.
        String rubbishPath = LocalPackageService.getRootDataRubbishPath();
        String extsRubbishPath = LocalPackageService.getRootExternalDataRubbishPath();
        File rubbishDir = new File(rubbishPath);
        if (!rubbishDir.exists()) {
            rubbishDir.mkdirs();
        }
        File extsRubbishDir = new File(extsRubbishPath);
        if (!extsRubbishDir.exists()) {
            extsRubbishDir.mkdirs();
        }
        String deletePkgName;
        do {
            // The name joins the package, a zero, the current millis, "rb" and a random 0-999
            // suffix, for example p_0_<millis>_rb_17 for package p. It is regenerated until it is
            // free in both rubbish directories, so one name serves both rename targets.
            deletePkgName = String.format("%s_%d_%d_%s_%d", new Object[]{packageName, Integer.valueOf(0), Long.valueOf(System.currentTimeMillis()), "rb", Integer.valueOf(new Random().nextInt(1000))});
        } while (new File(rubbishPath, deletePkgName).exists() || new File(extsRubbishPath, deletePkgName).exists());
        final File rootDataTarget = new File(rubbishPath, deletePkgName);
        final File externalTarget = new File(extsRubbishPath, deletePkgName);
        // Move the data away first, then delete the moved copies (optionally in the background).
        new File(dataPath).renameTo(rootDataTarget);
        new File(extsDataPath).renameTo(externalTarget);
        // Renaming vacates the original data paths at once, so the slower recursive delete can run
        // later, even on another thread, while those paths are already empty.
        Runnable rmRunnable = new Runnable() {
            @Override
            public final void run() {
                NativeUtils.nativeRmDir(rootDataTarget.getAbsolutePath());
                NativeUtils.nativeRmDir(externalTarget.getAbsolutePath());
            }
        };
        // With async set, the call returns before deletion finishes; otherwise call() blocks until
        // both trees are removed.
        if (async) {
            new Thread(rmRunnable).start();
        } else {
            rmRunnable.run();
        }
        return null;
    }

    private static Bundle optimize(Bundle extras) {
        String[] apkPaths = extras.getStringArray(KEY_APK);
        String[] packageNames = extras.getStringArray(KEY_PACKAGE);
        // apkPaths and packageNames are parallel arrays in which entry i of each describes the
        // same package, so packageNames must be at least as long as apkPaths.
        for (int i = 0; i < apkPaths.length; i++) {
            File odexDir = new File(LocalPackageService.getPlugin64Path(packageNames[i], false));
            odexDir.mkdirs();
            String odexPath = PackageRegistry.dexPathFor(new File(apkPaths[i]), odexDir);
            try {
                // loadDex is used only for its side effect of writing optimized output to
                // odexPath, so the DexFile is closed at once. A failure on one entry is logged
                // without stopping the remaining entries.
                DexFile.loadDex(apkPaths[i], odexPath, 0).close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    private static Bundle forceStop(Bundle extras) {
        // Accepts either form that the client helpers write; a missing key or a value of any other
        // type kills nothing.
        Object pids = extras.get(KEY_PID);
        if (pids != null) {
            if (pids instanceof Integer) {
                android.os.Process.killProcess(((Integer) pids).intValue());
            } else if (pids instanceof int[]) {
                int[] pidArray = (int[]) pids;
                for (int pid2 : pidArray) {
                    android.os.Process.killProcess(pid2);
                }
            }
        }
        return null;
    }

    private static Bundle killOrphans(Bundle extras) {
        NativeUtils.nativeKillOrphans(extras.getBoolean(KEY_KILL_ALL));
        return null;
    }

    private static Bundle updateAdId(Bundle extras) {
        AltUser user = (AltUser) extras.getParcelable(KEY_USER);
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_USER, user);
        return bundle;
    }

    @Override
    public final Bundle call(String method, String arg, Bundle extras) {
        Bundle bundle = null;
        if (PACKAGE_SIZE_METHOD.equals(method)) {
            bundle = computePackageSize(extras);
        } else if (CLEAR_DATA_METHOD.equals(method)) {
            bundle = clearData(extras);
        } else if (FORCE_STOP_METHOD.equals(method)) {
            bundle = forceStop(extras);
        } else if (OPTIMIZE_METHOD.equals(method)) {
            bundle = optimize(extras);
        } else if (KILL_ORPHANS_METHOD.equals(method)) {
            // Passes KEY_KILL_ALL straight to the native reaper, and a missing key means false.
            NativeUtils.nativeKillOrphans(extras.getBoolean(KEY_KILL_ALL));
        } else if (UPDATE_AD_ID_METHOD.equals(method)) {
            // Echoes the user parcel back without a KEY_UPDATE entry, so updateAdId(Context,
            // AltUser) reads false and copies back the same user it sent.
            AltUser user = (AltUser) extras.getParcelable(KEY_USER);
            bundle = new Bundle();
            bundle.putParcelable(KEY_USER, user);
        }
        return bundle;
    }

    @Override
    public final boolean onCreate() {
        return true;
    }

    /**
     * The row-based operations do nothing and return null or 0; all work goes through call().
     */
    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }
}
