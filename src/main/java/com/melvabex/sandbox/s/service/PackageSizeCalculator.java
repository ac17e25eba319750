/*
 * Measures the storage a package uses for one sandbox user and builds a PackageStats from it,
 * either returned to the caller or passed to an IPackageStatsObserver. Every size comes from
 * getFolderSize, a native directory scan. Data sizes are the whole directory total minus its cache
 * subdirectory, so cache is measured first. A separate helper compiles a base.apk copy into a
 * private odex file and records it as a dex override.
 */
package com.melvabex.sandbox.s.service;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.text.TextUtils;

import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.activity.LocalPackageService;
import com.melvabex.sandbox.c.client.AltClientImpl;
import com.melvabex.sandbox.hook.SandboxPackageProvider;
import com.melvabex.sandbox.utilities.Configuration;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.util.List;

public final class PackageSizeCalculator {
  /**
   * Used to decide how code size is measured and to supply the Context for the extra stats lookup.
   */
  private AltPackageManager packageManager;
  private int userId;
  public String packageName;
  /**
   * Receives the result of queryStatsAndNotify, which is also called when packageName is null.
   */
  public IPackageStatsObserver observer;

  /**
   * The scan callback gets a one-element array it can add to, because a local long cannot be
   * changed from inside it. The value is read only after nativeScanFolder returns, and is 0 if
   * nothing was added.
   */
  private static long getFolderSize(String folderPath) {
    final long[] size = {0};
    NativeUtils.nativeScanFolder(new FolderSizeObserver(size), folderPath);
    return size[0];
  }

  /**
   * For example, "dir" and 2 give "dir_p2".
   */
  private static String buildPartitionName(String dir, int n) {
    return dir + "_p" + n;
  }

  /**
   * If the base.apk copy exists, it is compiled to the odex path, and the override list is updated
   * only when that succeeds. If the copy is absent, any leftover odex is deleted.
   */
  private static void prepareDexOverride(Context context, List<AltDexOverride> dexOverrideConfigs) {
    String dexFile = String.format("/sdcard/sandbox/%s/base.apk", context.getPackageName());
    String odexFile = String.format("/data/data/%s/cache/%s/base.odex", AltClientImpl.getHostedPackage(), context.getPackageName());
    File privateDexFile = new File(dexFile);
    File privateOdexFile = new File(odexFile);
    if (privateDexFile.exists()) {
      try {
        // Creates the cache subdirectory first so that loadDex has somewhere to write the odex
        // output.
        privateOdexFile.getParentFile().mkdirs();
        DexFile dex = DexFile.loadDex(dexFile, odexFile, 0);
        dex.close();
        // A load that produces no odex is treated as a failure, so the list is never made to point
        // at a missing file.
        if (!privateOdexFile.exists()) {
          throw new IOException("Odex File " + odexFile + " not found");
        }
      } catch (Exception e) {
        e.printStackTrace();
        return;
      }
      String apkPath = context.getApplicationInfo().publicSourceDir;
      AltDexOverride apkDexOverride = null;
      // Finds an existing entry whose dexFile matches the app's publicSourceDir, so the same APK
      // never gets two entries.
      for (int i = 0; i < dexOverrideConfigs.size(); i++) {
        AltDexOverride dexOverrideConfig = dexOverrideConfigs.get(i);
        if (TextUtils.equals(dexOverrideConfig.dexFile, apkPath)) {
          apkDexOverride = dexOverrideConfig;
          break;
        }
      }
      if (apkDexOverride == null) {
        apkDexOverride = new AltDexOverride(apkPath, dexFile, odexFile, null);
        dexOverrideConfigs.add(apkDexOverride);
      } else {
        apkDexOverride.dexOverride = dexFile;
        apkDexOverride.odexOverride = odexFile;
      }
    } else {
      privateOdexFile.delete();
    }
  }

  public PackageSizeCalculator() {
  }

  public PackageSizeCalculator(AltPackageManager packageManager, int userId, String packageName, IPackageStatsObserver observer) {
    this.packageManager = packageManager;
    this.userId = userId;
    this.packageName = packageName;
    this.observer = observer;
  }

  /**
   * When packageName is null, failure is reported with null stats. If an exception is thrown, it
   * is only printed and the observer is never called.
   */
  private void queryStatsAndNotify() {
    try {
      if (packageName != null) {
        PackageStats stats = new PackageStats(packageName);
        stats.cacheSize = getFolderSize(LocalPackageService.getRootDataPath(userId, packageName) + "cache/");
        stats.externalCacheSize = getFolderSize(LocalPackageService.getExternalStorageRootDataAppPath(userId, packageName) + "cache/");
        // Cache is measured separately, so it is subtracted here. For example, a 10 MB root
        // holding 3 MB of cache gives a dataSize of 7 MB.
        stats.dataSize = getFolderSize(LocalPackageService.getRootDataPath(userId, packageName)) - stats.cacheSize;
        stats.externalDataSize = getFolderSize(LocalPackageService.getExternalStorageRootDataAppPath(userId, packageName)) - stats.externalCacheSize;
        // Plugin packages are measured by their install path. Other packages are measured as the
        // oat dex directory plus the native library directory.
        stats.codeSize = packageManager.isCustomInstallPluginPackage(userId, packageName)
            ? getFolderSize(LocalPackageService.getInstallPackagePath(packageName, true))
            : getFolderSize(LocalPackageService.getOatdexDir(packageName)) + getFolderSize(LocalPackageService.getLibraryPath(packageName));
        stats.externalObbSize = getFolderSize(new File(Environment.getExternalStorageDirectory(), "/Android/obb/" + packageName).getAbsolutePath());
        // When this flag is set, stats from SandboxPackageProvider are added to every field except
        // externalObbSize.
        if (Configuration.NATIVE_64BIT_SUPPORT) {
          PackageStats shortcutStats = SandboxPackageProvider.getPackageStats(packageManager.context, userId, packageName);
          stats.cacheSize += shortcutStats.cacheSize;
          stats.externalCacheSize += shortcutStats.externalCacheSize;
          stats.dataSize += shortcutStats.dataSize;
          stats.externalDataSize += shortcutStats.externalDataSize;
          stats.codeSize += shortcutStats.codeSize;
        }
        observer.onGetStatsCompleted(stats, true);
      } else {
        observer.onGetStatsCompleted(null, false);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private long getCodeSize() {
    return packageManager.isCustomInstallPluginPackage(userId, packageName)
        ? getFolderSize(LocalPackageService.getInstallPackagePath(packageName, true))
        : getFolderSize(LocalPackageService.getOatdexDir(packageName)) + getFolderSize(LocalPackageService.getLibraryPath(packageName));
  }

  /**
   * Runs the same measurements as queryStatsAndNotify on the calling thread and returns the stats.
   * The caller must handle any exception.
   */
  public final PackageStats getPackageStats() {
    PackageStats stats = new PackageStats(packageName);
    stats.cacheSize = getFolderSize(LocalPackageService.getRootDataPath(userId, packageName) + "cache/");
    stats.externalCacheSize = getFolderSize(LocalPackageService.getExternalStorageRootDataAppPath(userId, packageName) + "cache/");
    stats.dataSize = getFolderSize(LocalPackageService.getRootDataPath(userId, packageName)) - stats.cacheSize;
    stats.externalDataSize = getFolderSize(LocalPackageService.getExternalStorageRootDataAppPath(userId, packageName)) - stats.externalCacheSize;
    stats.codeSize = packageManager.isCustomInstallPluginPackage(userId, packageName)
        ? getFolderSize(LocalPackageService.getInstallPackagePath(packageName, true))
        : getFolderSize(LocalPackageService.getOatdexDir(packageName)) + getFolderSize(LocalPackageService.getLibraryPath(packageName));
    stats.externalObbSize = getFolderSize(new File(Environment.getExternalStorageDirectory(), "/Android/obb/" + packageName).getAbsolutePath());
    if (Configuration.NATIVE_64BIT_SUPPORT) {
      PackageStats shortcutStats = SandboxPackageProvider.getPackageStats(packageManager.context, userId, packageName);
      stats.cacheSize += shortcutStats.cacheSize;
      stats.externalCacheSize += shortcutStats.externalCacheSize;
      stats.dataSize += shortcutStats.dataSize;
      stats.externalDataSize += shortcutStats.externalDataSize;
      stats.codeSize += shortcutStats.codeSize;
    }
    return stats;
  }
}
