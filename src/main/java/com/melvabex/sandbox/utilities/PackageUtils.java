/*
 * Gathers package, storage and permission queries for the sandbox and the host app. Package lists
 * come from the sandbox's AltActivityManager and are then resolved against the host
 * PackageManager; folder sizes all go through scanPathSize, which runs the native scanner with a
 * callback and reads back what it reported. Most methods catch their failures and return null, -1,
 * 0, false or MODE_ERRORED instead of throwing. isFloatingGranted combines checkOp with a manifest
 * permission check.
 */
package com.melvabex.sandbox.utilities;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.melvabex.sandbox.AltApplication;
import com.melvabex.sandbox.NativeObserver;
import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.activity.LocalPackageService;
import com.melvabex.sandbox.s.service.AltActivityManager;

import java.io.File;
import java.util.ArrayList;

public class PackageUtils {

    /**
     * Calls AppOpsManager.checkOp(int, int, String) through reflection and returns its mode; any
     * failure, including a missing class on releases before KitKat, yields MODE_ERRORED.
     */
    public static int checkOp(int op, int uid, String packageName) {
        try {
            Context context = AltApplication.getApplication();
            Object appOpsManager = context
                    .getSystemService(Context.APP_OPS_SERVICE);
            Class<?> clazz = Class.forName("android.app.AppOpsManager");
            java.lang.reflect.Method method = clazz.getDeclaredMethod(
                    "checkOp", int.class, int.class, String.class);
            return ((Integer) method.invoke(appOpsManager, op, uid,
                    packageName));
        } catch (Exception e) {

        }
        return AppOpsManager.MODE_ERRORED;
    }

    public static ArrayList<PackageInfo> getAddedPackages(Context context, int userId, int countOfInstalledPkg) {
        AltActivityManager amService = AltActivityManager.getInstance(context);
        // The second argument is passed as given; the result holds package names for userId and
        // may be null.
        String[] pkgs = amService.getPackageManager().getInstalledPackageNames(userId, 1);
        PackageManager packageManager = context.getPackageManager();
        ArrayList<PackageInfo> packageInfoList = new ArrayList<PackageInfo>();
        if (pkgs != null) {
            for (String pkg : pkgs) {
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(
                            pkg, 0);
                    if (packageInfo != null) {
                        // A positive countOfInstalledPkg caps the list: with a cap of 2 and five
                        // resolvable names, two are added and the loop breaks at the third; zero
                        // or less means no cap.
                        if (countOfInstalledPkg > 0) {
                            if (packageInfoList.size() >= countOfInstalledPkg) {
                                break;
                            }
                            packageInfoList.add(packageInfo);
                            continue;
                        }
                        packageInfoList.add(packageInfo);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // Names the host PackageManager does not know are skipped and do not count
                    // toward the cap.
                    e.printStackTrace();
                }
            }
        }
        return packageInfoList;
    }

    public static PackageInfo getApkFilePackageInfo(Context context, String apkPath) {
        // Null or empty paths return null without asking PackageManager, which itself returns null
        // for an unparsable archive.
        if(TextUtils.isEmpty(apkPath))return null;
        PackageManager manager = context.getPackageManager();
        return manager.getPackageArchiveInfo(apkPath, 0);
    }

    public static ApplicationInfo getApplicationInfo(Context context, String pkgName, int flag) {
        ApplicationInfo resultApplicationInfo = null;
        PackageManagerWrapper otherPackageManager = new PackageManagerWrapper(context);
        try {
            resultApplicationInfo = otherPackageManager.getApplicationInfo(pkgName, flag);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is logged and reported as null.
            e.printStackTrace();
        }
        return resultApplicationInfo;
    }

    public static long getCacheSize(int userId, String pkgName) {
        // "cache/" is concatenated directly, so each root path must end in a separator; the sum of
        // the internal and external cache folders is clamped at zero.
        return Math.max(0, (scanPathSize(LocalPackageService.getRootDataPath(userId, pkgName) + "cache/")
                + scanPathSize(LocalPackageService.getExternalStorageRootDataAppPath(userId, pkgName) + "cache/")));
    }

    public static long getDataSize(int userId, String pkgName) {
        // Covers the whole internal plus external data roots of the sandboxed package, clamped at
        // zero like getCacheSize.
        return Math.max(0, (scanPathSize(LocalPackageService.getRootDataPath(userId, pkgName))
                + scanPathSize(LocalPackageService.getExternalStorageRootDataAppPath(userId, pkgName))));
    }

    public static long getInnerApkSize(String pkgName) {
        long size = 0;
        // Counts the compiled dex and native library folders, not the data folders.
        size += scanPathSize(LocalPackageService.getOatdexDir(pkgName));
        size += scanPathSize(LocalPackageService.getLibraryPath(pkgName));
        return size;
    }

    public static long getInnerPkgSize(int userId, String pkgName) {
        long size = 0;
        // An empty or null name gives 0 without scanning; unlike getDataSize, the sum is not
        // clamped.
        if (!TextUtils.isEmpty(pkgName)) {
            size += scanPathSize(LocalPackageService.getRootDataPath(userId, pkgName));
            size += scanPathSize(LocalPackageService.getExternalStorageRootDataAppPath(userId, pkgName));
        }
        return size;
    }

    public static int getMyUid(Context context) {
        // -1 signals that the host's own ApplicationInfo could not be read.
        int applicationInfo = -1;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).uid;
        } catch (Exception e) {

        }
        return applicationInfo;
    }

    public static PackageInfo getPackageInfo(Context context, String pkgName, int flag) {
        PackageInfo resultPackageInfo = null;
        PackageManagerWrapper otherPackageManager = new PackageManagerWrapper(context);
        try {
            resultPackageInfo = otherPackageManager.getPackageInfo(pkgName, flag);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return resultPackageInfo;
    }

    public static long getSelfPkgSize(Context context) {
        long size = 0;
        // Measures the host app itself through fixed /data/data and external Android/data paths,
        // not through LocalPackageService.
        size += scanPathSize("/data/data/" + context.getPackageName() + "/");
        File pkgAndroidDataFile = Environment.getExternalStorageDirectory();
        size += scanPathSize(pkgAndroidDataFile + "/Android/data/" + context.getPackageName() + "/");
        return size;
    }

    public static boolean isActivityExported(Context context, Intent intent) {
        if (intent != null) {
            // Resolved against the host PackageManager with no flags; a null intent or no match
            // counts as not exported.
            ResolveInfo resolveActivity = context.getPackageManager().resolveActivity(intent, 0);
            if (resolveActivity != null && resolveActivity.activityInfo != null
                    && resolveActivity.activityInfo.exported) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFloatingGranted(Context context) {
        boolean hasPermission = false;
        try {
            final int op = systemAlertWindowOp;
            int status;
            status = checkOp(op, PackageUtils.getMyUid(context), context.getPackageName());
            // Cases: MODE_ALLOWED grants; MODE_DEFAULT, or MODE_ERRORED before KitKat, defers to
            // the SYSTEM_ALERT_WINDOW permission check; MODE_IGNORED, or MODE_ERRORED from KitKat
            // on, leaves false.
            if (status == AppOpsManager.MODE_ALLOWED) {
                hasPermission = true;
            } else if (status == AppOpsManager.MODE_DEFAULT
                    || (status == AppOpsManager.MODE_ERRORED && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)) {
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.SYSTEM_ALERT_WINDOW) == PackageManager.PERMISSION_GRANTED) {
                    hasPermission = true;
                } else {
                    hasPermission = false;
                }
            }
        } catch (Exception e) {
        }
        return hasPermission;
    }

    /**
     * Observer for the native scanner that never requests cancellation.
     */
    static abstract class ScanFileObserver implements NativeObserver {
        @Override
        public abstract void onResult(int id, long size);

        @Override
        public boolean isCancled() {
            return false;
        }

        @Override
        public int cancelCheckThreshold() {
            return 20;
        }
    }

    public static long scanPathSize(String pkgName) {
        // A one-element array lets the anonymous callback write the result, since captured locals
        // must be effectively final.
        final long[] size = {0};
        NativeUtils.nativeScanFolder(new ScanFileObserver() {
            @Override
            public void onResult(int id, long size_) {
                // Only reports with id 1 are kept, the last one winning; other ids are ignored.
                if (id == 1) {
                    size[0] = size_;
                }
            }

        }, pkgName);
        // Read right after the native call, so only reports delivered before nativeScanFolder
        // returns count; with none, the size is 0.
        return size[0];
    }

    public static boolean showInstalledAppDetails(Context context, String packageName) {
        boolean result = true;
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // NEW_TASK lets a non-activity context start the settings screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("package", packageName, null));
        try {
            context.startActivity(intent);
        } catch (Exception exp) {
            // Any failure to start it, such as no matching activity, returns false.
            result = false;
        }
        return result;
    }

    /**
     * Op code handed to checkOp by isFloatingGranted.
     */
    private static int systemAlertWindowOp = 24;
    private static final int systemUid = 1000;
}
