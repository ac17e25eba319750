/*
 * Computes a virtual app's storage use by scanning its folders in native code and filling a
 * PackageStats with cache, data, external cache, external data, code and OBB sizes.
 * computeAndReport hands the result to an IPackageStatsObserver, computeStats returns it, and
 * computeCodeSize gives only the code part. All three read packageManager, userId and packageName
 * from the four-argument constructor. When 64-bit native support is on, the sizes that
 * SandboxPackageProvider reports for the same user and package are added on top.
 */
package com.melvabex.sandbox.s.service;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.content.res.TypedArray;
import android.os.Environment;

import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.activity.LocalPackageService;
import com.melvabex.sandbox.hook.SandboxPackageProvider;
import com.melvabex.sandbox.utilities.Configuration;

import java.io.File;

/**
 * 计算某个App文件夹的大小
 */
public final class PackageSizeCalculator2 {

    private Context context;
    private TypedArray mClient;
    private AltPackageManager packageManager;
    private int userId;
    private String packageName;// The package name of the application whose size is being
    // measured.
    private IPackageStatsObserver observer;

    private PackageSizeCalculator2() {
    }

    // Internal constructor
    private PackageSizeCalculator2(AltPackageManager packageManager, int userId, String packageName, IPackageStatsObserver observer) {
        this.packageManager = packageManager;
        this.userId = userId;
        this.packageName = packageName;
        this.observer = observer;
    }

    /**
     * The size is read from size[0] right after the native call returns. If the observer never got
     * a tag-1 result, the scan yields 0.
     */
    private static long scanFolderSize(String dir) {
        final long[] size = new long[]{0};
        NativeUtils.nativeScanFolder(new FolderSizeObserver(size), dir);
        return size[0];
    }

    private void computeAndReport() {
        try {
            PackageStats stats;
            // A null package name reports failure to the observer, with null stats.
            if (packageName != null) {
                stats = new PackageStats(packageName);
                // Cache folders sit inside the data roots, so cache is scanned separately and
                // subtracted from the root total. For example, a 50 MB data root with 12 MB under
                // cache/ gives cacheSize 12 MB and dataSize 38 MB. The appended "cache/" assumes
                // the root paths end with a separator.
                stats.cacheSize = scanFolderSize(LocalPackageService.getRootDataPath(userId, packageName) + "cache/");
                stats.externalCacheSize = scanFolderSize(LocalPackageService.getExternalStorageRootDataAppPath(userId, packageName) + "cache/");
                stats.dataSize = scanFolderSize(LocalPackageService.getRootDataPath(userId, packageName)) - stats.cacheSize;
                stats.externalDataSize = scanFolderSize(LocalPackageService.getExternalStorageRootDataAppPath(userId, packageName)) - stats.externalCacheSize;
                //如果有自定义该插件虚拟应用
                boolean pluginPackage = packageManager.isCustomInstallPluginPackage(userId, packageName);
                // Custom-installed plugin packages count their install folder as code; other
                // packages count the oat/dex folder plus the native library folder.
                if (pluginPackage) {
                    stats.codeSize = scanFolderSize(LocalPackageService.getInstallPackagePath(packageName, true));
                } else {
                    stats.codeSize = scanFolderSize(LocalPackageService.getOatdexDir(packageName)) + scanFolderSize(LocalPackageService.getLibraryPath(packageName));
                }
                // OBB size comes from the device's shared external storage under
                // Android/obb/<package>, not from a sandbox path.
                stats.externalObbSize = scanFolderSize(new File(Environment.getExternalStorageDirectory(), "/Android/obb/" + packageName).getAbsolutePath());
                // Every field except externalObbSize also gets the provider's matching value
                // added.
                if (Configuration.NATIVE_64BIT_SUPPORT) {
                    PackageStats packageStats = SandboxPackageProvider.getPackageStats(packageManager.context, userId, packageName);
                    stats.cacheSize += packageStats.cacheSize;
                    stats.externalCacheSize += packageStats.externalCacheSize;
                    stats.dataSize += packageStats.dataSize;
                    stats.externalDataSize += packageStats.externalDataSize;
                    stats.codeSize += packageStats.codeSize;
                }
                observer.onGetStatsCompleted(stats, true);
            } else {
                observer.onGetStatsCompleted(null, false);
            }

        } catch (Exception e) {
            // A failure before the observer call only gets printed, and the observer then receives
            // no callback.
            e.printStackTrace();
        }
    }

    /**
     * Same computation as computeAndReport, but it returns the stats directly. There is no null
     * check on packageName here.
     */
    private PackageStats computeStats() {
        PackageStats stats = new PackageStats(packageName);
        stats.cacheSize = scanFolderSize(LocalPackageService.getRootDataPath(userId, packageName) + "cache/");
        stats.externalCacheSize = scanFolderSize(LocalPackageService.getExternalStorageRootDataAppPath(userId, packageName) + "cache/");
        stats.dataSize = scanFolderSize(LocalPackageService.getRootDataPath(userId, packageName)) - stats.cacheSize;
        stats.externalDataSize = scanFolderSize(LocalPackageService.getExternalStorageRootDataAppPath(userId, packageName)) - stats.externalCacheSize;
        //如果有自定义该插件虚拟应用
        boolean pluginPackage = packageManager.isCustomInstallPluginPackage(userId, packageName);
        if (pluginPackage) {
            stats.codeSize = scanFolderSize(LocalPackageService.getInstallPackagePath(packageName, true));
        } else {
            stats.codeSize = scanFolderSize(LocalPackageService.getOatdexDir(packageName)) + scanFolderSize(LocalPackageService.getLibraryPath(packageName));
        }
        stats.externalObbSize = scanFolderSize(new File(Environment.getExternalStorageDirectory(), "/Android/obb/" + packageName).getAbsolutePath());
        if (Configuration.NATIVE_64BIT_SUPPORT) {
            PackageStats packageStats = SandboxPackageProvider.getPackageStats(packageManager.context, userId, packageName);
            stats.cacheSize += packageStats.cacheSize;
            stats.externalCacheSize += packageStats.externalCacheSize;
            stats.dataSize += packageStats.dataSize;
            stats.externalDataSize += packageStats.externalDataSize;
            stats.codeSize += packageStats.codeSize;
        }
        return stats;
    }

    /**
     * Code size alone: the plugin install folder, or the oat/dex plus library folders. The 64-bit
     * provider's codeSize is not added here.
     */
    private long computeCodeSize() {
        long codeSize = 0;
        boolean pluginPackage = packageManager.isCustomInstallPluginPackage(userId, packageName);
        if (pluginPackage) {
            codeSize = scanFolderSize(LocalPackageService.getInstallPackagePath(packageName, true));
        } else {
            codeSize = scanFolderSize(LocalPackageService.getOatdexDir(packageName)) + scanFolderSize(LocalPackageService.getLibraryPath(packageName));
        }
        return codeSize;
    }
}
