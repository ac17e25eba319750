/*
 * Gives processes inside the sandbox a client-side view of sandboxed packages, and builds the
 * on-disk paths of the sandbox layout under the host app's data directories. Instance methods
 * forward calls to an IAltPackageManager, passing the current vuid from AltClientImpl, and map a
 * RemoteException to a logged fallback value. Instance methods that read the local package map
 * first call refreshPackages while holding the instance lock, so the map follows the remote
 * version number. The static fix methods rewrite ApplicationInfo, PackageInfo and ComponentInfo
 * objects in place so uid, enabled state, data dir, source dirs and native library dir point into
 * the sandbox. initialize must run before getInstance returns anything but null.
 */
package com.melvabex.sandbox.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageDeleteObserver2;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;

import com.melvabex.sandbox.AltApplication;
import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.c.client.AltCapabilities;
import com.melvabex.sandbox.c.client.AltClientImpl;
import com.melvabex.sandbox.hook.PackageRegistry;
import com.melvabex.sandbox.r.android.content.pm.ApplicationInfoL;
import com.melvabex.sandbox.s.packageinstaller.PackageInstallInfo;
import com.melvabex.sandbox.s.parser.AltReceiverInfoCache;
import com.melvabex.sandbox.s.service.AltDexOverride;
import com.melvabex.sandbox.s.service.AltPackage;
import com.melvabex.sandbox.s.service.AltParceledListSlice;
import com.melvabex.sandbox.s.service.IAltPackageManager;
import com.melvabex.sandbox.utilities.Configuration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LocalPackageService {

    /**
     * Process-wide singleton; null until initialize is first called, and never replaced after
     * that.
     */
    private static LocalPackageService instance;
    /**
     * Read by the static fix methods through getCapabilities, so a call to setCapabilities changes
     * how every later fix call sets uid and dataDir.
     */
    private static AltCapabilities capabilities = AltCapabilities.DEFAULT;
    /**
     * Last package-list version received from the remote side; starts at 0 and is sent back on
     * each refresh so the remote can report whether anything changed.
     */
    private int packageVersion;
    private IAltPackageManager packageManager;
    /**
     * Package name to AltPackage, rebuilt by refreshPackages only; every method that reads it does
     * so inside synchronized(this).
     */
    private Map<String, AltPackage> pluginPackages;

    private LocalPackageService(IAltPackageManager packageManager) {
        this.packageManager = packageManager;
        pluginPackages = new HashMap<>();
    }

    /**
     * Asks the remote side for the list, sending the cached version, and receives the new version
     * as the return value and the packages through the slice. If the version is unchanged the
     * slice is ignored and the map is kept. For example, with 3 cached and 5 returned, the map is
     * replaced by the slice's entries and 5 is returned. On RemoteException the old version is
     * returned, so the stale map stays in use. Callers hold the instance lock and store the result
     * in packageVersion again, which leaves it unchanged.
     */
    private int refreshPackages() {
        int newVersion = packageVersion;
        try {
            // A new empty slice on every call serves as the out-parameter that the remote side
            // fills.
            AltParceledListSlice<AltPackage> slice =
                    new AltParceledListSlice<>(
                            new ArrayList<AltPackage>());
            newVersion = packageManager.getInstalledPackages(
                    AltClientImpl.getVuid(), packageVersion, slice);
            if (newVersion != packageVersion) {
                packageVersion = newVersion;
                // Clearing before the refill drops packages that no longer appear remotely; if two
                // entries share a packageName, the later one wins.
                pluginPackages.clear();
                for (AltPackage pkg : slice.getList()) {
                    pluginPackages.put(pkg.packageName, pkg);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return newVersion;
    }

    private static void copyHostSourceDirs(ApplicationInfo pluginAi) {
        Context context = AltApplication.getApplication();
        ApplicationInfo hostAi = context
                .getApplicationInfo();
        pluginAi.publicSourceDir = hostAi.publicSourceDir;
        pluginAi.sourceDir = hostAi.sourceDir;
        if (Build.VERSION.SDK_INT >= 21) {
            ApplicationInfoL.scanSourceDir.set(pluginAi, hostAi.sourceDir);
            ApplicationInfoL.scanPublicSourceDir.set(pluginAi, hostAi.sourceDir);
            ApplicationInfoL.splitPublicSourceDirs.set(pluginAi,
                    new String[]{hostAi.sourceDir});
            ApplicationInfoL.splitSourceDirs.set(pluginAi,
                    new String[]{hostAi.sourceDir});

            if (TextUtils.isEmpty(pluginAi.processName)) {
                pluginAi.processName = pluginAi.packageName;
            }
        }
        pluginAi.nativeLibraryDir = hostAi.nativeLibraryDir;
    }


    /**
     * True only when the package is in the refreshed map and its isPlugin flag is set; an unknown
     * package gives false. isPluginPackage, by contrast, is true for any cached entry.
     */
    private boolean isPluginPackageLocked(String packageName) {
        synchronized (this) {
            packageVersion = refreshPackages();
            AltPackage pkg = pluginPackages.get(packageName);
            return pkg != null ? pkg.isPlugin : false;
        }
    }

    /**
     * Sets uid to the host's own uid when the capabilities allow it for this package, else to the
     * fixed value 99999, and forces enabled to true. The steps run in order: with customLibraries,
     * nativeLibraryDir points under the core package's lib directory; then, for an isPlugin
     * package, fixApplicationInfoForPlugin sets nativeLibraryDir again. In that case the final
     * value is the install lib path, not the custom one. A null pkg stops after dataDir.
     */
    public static void fixApplicationInfo(int vuid, ApplicationInfo pluginAi,
            AltPackage pkg) {
        if (getCapabilities().usesHostUid(pluginAi.packageName)) {
            pluginAi.uid = android.os.Process.myUid();
        } else {
            pluginAi.uid = 99999;
        }
        pluginAi.enabled = true;
        if (!getCapabilities().usesOriginalDataDir()) {
            // end=false gives no trailing slash, e.g. vuid 0 and "a.b" ->
            // "/data/data/<host>/<root>/0/a.b".
            pluginAi.dataDir = getRootDataPath(vuid, pluginAi.packageName, false);
        }
        if (pkg != null) {
            if (pkg.customLibraries) {
                pluginAi.nativeLibraryDir = getLibraryPath(pluginAi.packageName, true);
            }
            if (pkg.isPlugin) {
                fixApplicationInfoForPlugin(pluginAi);
            }
        }
    }

    /**
     * Points an ApplicationInfo at the sandbox's installed copy of the package. Whichever branch
     * below runs, publicSourceDir ends up as getInstallApkPath(packageName), for example
     * "/data/data/<host>/<root>/app/a.b/base-1.apk".
     */
    public static void fixApplicationInfoForPlugin(ApplicationInfo pluginAi) {
        if (NativeUtils.isInitialized()
                && TextUtils.equals(pluginAi.packageName, AltClientImpl.getHostedPackage())
                && !"com.mock".equals(pluginAi.packageName)) {
            if (Build.VERSION.SDK_INT >= 21) {
                pluginAi.publicSourceDir = String.format("/data/app/%s-1/base.apk",
                        pluginAi.packageName);
            } else {
                pluginAi.publicSourceDir = String.format("/data/app/%s-1.apk",
                        pluginAi.packageName);
            }
        } else {
            pluginAi.publicSourceDir = getPluginSourcePath(pluginAi.packageName);
        }

        pluginAi.publicSourceDir = getInstallApkPath(pluginAi.packageName);

        // sourceDir and publicSourceDir name the same APK, so loaders that read either field find
        // the same file.
        pluginAi.sourceDir = pluginAi.publicSourceDir;
        // On API 21 and up, the scan and split fields are set through the ApplicationInfoL field
        // wrappers, with each split array holding just the base APK. An empty processName falls
        // back to the package name.
        if (Build.VERSION.SDK_INT >= 21) {
            ApplicationInfoL.scanSourceDir.set(pluginAi, pluginAi.sourceDir);
            ApplicationInfoL.scanPublicSourceDir.set(pluginAi, pluginAi.sourceDir);
            ApplicationInfoL.splitPublicSourceDirs.set(pluginAi,
                    new String[]{pluginAi.sourceDir});
            ApplicationInfoL.splitSourceDirs.set(pluginAi,
                    new String[]{pluginAi.sourceDir});

            if (TextUtils.isEmpty(pluginAi.processName)) {
                pluginAi.processName = pluginAi.packageName;
            }
        }
        // Trailing-slash form, e.g. "a.b" gives "/data/data/<host>/<root>/app/a.b/lib/".
        pluginAi.nativeLibraryDir = getInstallApkNativePath(pluginAi.packageName, true);
    }

    /**
     * An explicit entry in componentStatus decides enabled. Without one, the component is enabled
     * unless its name is in disableStaticComponents. For example, no entry and not listed gives
     * true; an entry of false gives false even when the name is not listed. A null pkg leaves ci
     * untouched, including its applicationInfo. The instance methods call this inside
     * synchronized(this).
     */
    public static void fixComponentInfoLocked(
            int vuid, AltPackage pkg, ComponentInfo ci) {
        if (pkg != null) {
            Boolean componentStatus = pkg.componentStatus.get(ci.name);
            ci.enabled = componentStatus != null ? componentStatus
                    : !pkg.disableStaticComponents.contains(ci.name);

            // fix the ApplicationInfo
            fixApplicationInfo(vuid, ci.applicationInfo, pkg);
        }
    }

    /**
     * Applies the single-component rule to each element with the same pkg and vuid.
     */
    public static void fixComponentInfoLocked(
            int vuid, AltPackage pkg, ComponentInfo... info) {
        for (ComponentInfo ci : info) {
            fixComponentInfoLocked(vuid, pkg, ci);
        }
    }

    /**
     * Sets uid, enabled and dataDir on pi.applicationInfo, keyed by pi.packageName, so
     * pi.applicationInfo must be non-null. Only an isPlugin package then gets the full
     * fixApplicationInfo pass, which redoes those fields and also rewrites the source and library
     * dirs. Each non-null component array is fixed with the same pkg; a null pkg leaves the
     * components as they came.
     */
    public static void fixPackageInfo(
            int vuid, PackageInfo pi, AltPackage pkg) {
        if (getCapabilities().usesHostUid(pi.packageName)) {
            pi.applicationInfo.uid = android.os.Process.myUid();
        } else {
            pi.applicationInfo.uid = 99999;
        }
        pi.applicationInfo.enabled = true;
        if (!getCapabilities().usesOriginalDataDir()) {
            pi.applicationInfo.dataDir = getRootDataPath(vuid, pi.packageName, false);
        }
        if (pkg != null) {
            if (pkg.isPlugin) {
                fixApplicationInfo(vuid, pi.applicationInfo, pkg);
            }
        }

        // Instrumentation is always cleared, whatever pkg is.
        pi.instrumentation = null;
        if (pi.activities != null) {
            fixComponentInfoLocked(vuid, pkg, pi.activities);
        }
        if (pi.receivers != null) {
            fixComponentInfoLocked(vuid, pkg, pi.receivers);
        }
        if (pi.services != null) {
            fixComponentInfoLocked(vuid, pkg, pi.services);
        }
        if (pi.providers != null) {
            fixComponentInfoLocked(vuid, pkg, pi.providers);
        }
    }


    public static AltCapabilities getCapabilities() {
        return capabilities;
    }

    /**
     * The file is not created; only its parent, the config root, is created by getConfigRootPath.
     */
    public static File getConfigPath(String fileName) {
        return new File(getConfigRootPath(), fileName);
    }

    /**
     * The config root is "/data/data/<host>/<root>". mkdirs runs on every call and its result is
     * ignored, so the File is returned even if the directory could not be made.
     */
    public static File getConfigRootPath() {
        String fileName = String.format("/data/data/%s/%s",
                AltApplication.getApplication().getPackageName(),
                Configuration.HOST_ROOT_PATH);
        File dir = new File(fileName);
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        return dir;
    }

    /**
     * Appends the package name and a slash to the per-vuid external data root, e.g. vuid 0 and
     * "a.b" give ".../Android/data/<host>/<root>/0/a.b/".
     */
    public static String getExternalStorageRootDataAppPath(int vuid, String packageName) {
        return String.format("%s%s/", getExternalStorageRootDataPath(vuid), packageName);
    }

    /**
     * The branches differ only in the locale used to format the vuid. The default locale is used
     * when isExitArabPath finds an existing directory written that way; otherwise Locale.ENGLISH
     * is used. Example: vuid 0 gives "<external>/Android/data/<host>/<root>/0/".
     */
    public static String getExternalStorageRootDataPath(int vuid) {
        if (isExitArabPath(vuid)) {
            return String.format("%s/Android/data/%s/%s/%d/",
                    Environment.getExternalStorageDirectory(),
                    AltApplication.getApplication().getPackageName(),
                    Configuration.HOST_ROOT_PATH,
                    vuid);
        } else {
            return String.format(Locale.ENGLISH, "%s/Android/data/%s/%s/%d/",
                    Environment.getExternalStorageDirectory(),
                    AltApplication.getApplication().getPackageName(),
                    Configuration.HOST_ROOT_PATH,
                    vuid);
        }
    }

    /**
     * Same locale choice as the other per-vuid roots, but directly under external storage, e.g.
     * "<external>/<root>/0/".
     */
    public static String getExternalStorageRootPath(int vuid) {
        if (isExitArabPath(vuid)) {
            return String.format("%s/%s/%d/",
                    Environment.getExternalStorageDirectory(),
                    Configuration.HOST_ROOT_PATH,
                    vuid);
        } else {
            return String.format(Locale.ENGLISH, "%s/%s/%d/",
                    Environment.getExternalStorageDirectory(),
                    Configuration.HOST_ROOT_PATH,
                    vuid);
        }
    }

    /**
     * Non-tmp form, under the regular install root.
     */
    public static String getInstallApkNativePath(String packageName, boolean end) {
        return getInstallApkNativePath(packageName, end, false);
    }

    /**
     * A "lib" child of the package's install directory; end only adds a trailing slash, and tmp
     * moves the base into ".installtmp".
     */
    public static String getInstallApkNativePath(String packageName, boolean end, boolean tmp) {
        if (end) {
            return String.format("%s/%s/", getInstallPackagePath(packageName, false, tmp), "lib");
        } else {
            return String.format("%s/%s", getInstallPackagePath(packageName, false, tmp), "lib");
        }
    }

    /**
     * Non-tmp form of the APK path.
     */
    public static String getInstallApkPath(String packageName) {
        return getInstallApkPath(packageName, false);
    }

    /**
     * Example: "/data/data/<host>/<root>/app/a.b/base-1.apk". With tmp it is
     * ".../app/.installtmp/a.b/base-1.apk".
     */
    public static String getInstallApkPath(String packageName, boolean tmp) {
        return String.format("%s/%s",
                getInstallPackagePath(packageName, false, tmp),
                "base-1.apk");
    }

    /**
     * Non-tmp form of the signatures path.
     */
    public static String getInstallApkSignaturesPath(String packageName, boolean end) {
        return getInstallApkSignaturesPath(packageName, end, false);
    }

    /**
     * A ".signatrue" child of the package's install directory, e.g. ".../app/a.b/.signatrue"; end
     * adds a trailing slash.
     */
    public static String getInstallApkSignaturesPath(String packageName, boolean end, boolean tmp) {
        if (end) {
            return String.format("%s/%s/",
                    getInstallPackagePath(packageName, false, tmp),
                        ".signatrue");
        } else {
            return String.format("%s/%s",
                    getInstallPackagePath(packageName, false, tmp),
                    ".signatrue");
        }
    }

    /**
     * Builds its own path instead of going through getInstallPackagePath. With end true, libName
     * is appended after the package directory, e.g. "a.b" and "libx.so" give
     * "/data/data/<host>/<root>/app/a.b/libx.so". With end false, libName is ignored and the
     * package directory itself is returned.
     */
    public static String getInstallNativeLibPath(String packageName, boolean end, String libName) {
        if (end) {
            return String.format("/data/data/%s/%s/%s/%s/%s",
                    AltApplication.getApplication().getPackageName(),
                    Configuration.HOST_ROOT_PATH,
                    "app",
                    packageName, libName);
        } else {
            return String.format("/data/data/%s/%s/%s/%s",
                    AltApplication.getApplication().getPackageName(),
                    Configuration.HOST_ROOT_PATH,
                    "app",
                    packageName);
        }
    }

    /**
     * Non-tmp form of the package install directory.
     */
    public static String getInstallPackagePath(String packageName, boolean end) {
        return getInstallPackagePath(packageName, end, false);
    }

    /**
     * The package name under the install root, e.g. "/data/data/<host>/<root>/app/a.b", plus a
     * slash when end is set.
     */
    public static String getInstallPackagePath(String packageName, boolean end, boolean tmp) {
        if (end) {
            return String.format("%s/%s/", getInstallRootPath(false, tmp), packageName);
        } else {
            return String.format("%s/%s", getInstallRootPath(false, tmp), packageName);
        }
    }

    /**
     * Non-tmp form of the install root.
     */
    public static String getInstallRootPath(boolean end) {
        return getInstallRootPath(end, false);
    }

    /**
     * end only adds a trailing slash. tmp inserts "/.installtmp" after "app", e.g.
     * "/data/data/<host>/<root>/app/.installtmp/".
     */
    public static String getInstallRootPath(boolean end, boolean tmp) {
        if (end) {
            return String.format("/data/data/%s/%s/%s%s/",
                    AltApplication.getApplication().getPackageName(),
                    Configuration.HOST_ROOT_PATH,
                    "app",
                    tmp ? "/.installtmp" : "");
        } else {
            return String.format("/data/data/%s/%s/%s%s",
                    AltApplication.getApplication().getPackageName(),
                    Configuration.HOST_ROOT_PATH,
                    "app",
                    tmp ? "/.installtmp" : "");
        }
    }

    /**
     * Reads from PackageRegistry, not from the package service behind this class.
     */
    public static PackageInfo getInstalledPluginPackageInfo(Context context, String name) {
        return PackageRegistry.getInstance(context).getPackageInfo(name, 0);
    }

    /**
     * Returns null until initialize has run.
     */
    public static LocalPackageService getInstance() {
        return instance;
    }

    /**
     * Per-vuid root on internal storage, e.g. vuid 0 gives "/data/data/<host>/<root>/0/", with the
     * same locale choice as getRootDataPath.
     */
    public static String getInternalStorageRootDataPath(int vuid) {
        if (isExitArabPath(vuid)) {
            return String.format("/data/data/%s/%s/%d/", AltApplication.getApplication().getPackageName(),
                    Configuration.HOST_ROOT_PATH,
                    vuid);
        } else {
            return String.format(Locale.ENGLISH, "/data/data/%s/%s/%d/",
                    AltApplication.getApplication().getPackageName(),
                    Configuration.HOST_ROOT_PATH,
                    vuid);
        }
    }

    /**
     * This overload builds under the host application's package. The two-argument form builds under
     * getCorePackage(). The two match only when those names are equal.
     */
    public static String getLibraryPath(String packageName) {
        return String.format("/data/data/%s/%s/%s/%s/", AltApplication.getApplication().getPackageName(),
                    Configuration.HOST_ROOT_PATH,
                "lib",
                packageName);
    }

    /**
     * Built under AltClientImpl.getCorePackage(); fixApplicationInfo uses the end=true form for
     * packages with customLibraries, e.g. "a.b" gives "/data/data/<core>/<root>/lib/a.b/".
     */
    public static String getLibraryPath(String packageName, boolean end) {
        if (end) {
            return String.format("/data/data/%s/%s/%s/%s/",
                    AltClientImpl.getCorePackage(),
                    Configuration.HOST_ROOT_PATH,
                "lib",
                packageName);
        } else {
            return String.format("/data/data/%s/%s/%s/%s",
                    AltClientImpl.getCorePackage(),
                    Configuration.HOST_ROOT_PATH,
                    "lib",
                    packageName);
        }
    }

    /**
     * Without a trailing slash.
     */
    public static String getLibraryPathForAbi(String packageName, String abi) {
        return getLibraryPathForAbi(packageName, abi, false);
    }

    /**
     * Separate tree per ABI, named "lib-" plus the ABI, e.g. "arm64-v8a" and "a.b" give
     * "/data/data/<core>/<root>/lib-arm64-v8a/a.b".
     */
    public static String getLibraryPathForAbi(String packageName, String abi, boolean end) {
        if (end) {
            return String.format("/data/data/%s/%s/lib-%s/%s/",
                    AltClientImpl.getCorePackage(),
                    Configuration.HOST_ROOT_PATH,
                    abi, packageName);
        } else {
            return String.format("/data/data/%s/%s/lib-%s/%s",
                    AltClientImpl.getCorePackage(),
                    Configuration.HOST_ROOT_PATH,
                    abi, packageName);
        }
    }

    /**
     * Parent of all packages' directories for one ABI, always with a trailing slash.
     */
    public static String getLibraryRootPathForAbi(String abi) {
        return String.format("/data/data/%s/%s/lib-%s/",
                AltClientImpl.getCorePackage(),
                Configuration.HOST_ROOT_PATH,
                abi);
    }

    /**
     * With end true, path is appended under the package's per-vuid directory, e.g. vuid 0, "a.b"
     * and "x.dex" give "/data/data/<host>/<root>/0/a.b/x.dex". With end false, path is ignored and
     * the package directory is returned.
     */
    public static String getLocalSandboxDexOrNativeLibPath(
            String packageName, int vuid, boolean end, String path) {
        if (end) {
            return String.format("/data/data/%s/%s/%d/%s/%s",
                    AltApplication.getApplication().getPackageName(),
                    Configuration.HOST_ROOT_PATH,
                    vuid,
                    packageName,
                    path);
        } else {
            return String.format("/data/data/%s/%s/%d/%s",
                    AltApplication.getApplication().getPackageName(),
                    Configuration.HOST_ROOT_PATH,
                    vuid,
                    packageName);
        }
    }

    /**
     * Shared dex directory, without a trailing slash.
     */
    public static String getOatdexDir() {
        return String.format("/data/data/%s/%s/%s", AltApplication.getApplication().getPackageName(),
                Configuration.HOST_ROOT_PATH, "dex");
    }

    /**
     * One dex subdirectory per package, with a trailing slash.
     */
    public static String getOatdexDir(String packageName) {
        return String.format("/data/data/%s/%s/%s/%s/", AltApplication.getApplication().getPackageName(),
                Configuration.HOST_ROOT_PATH, "dex", packageName);
    }

    /**
     * Defaults to the trailing-slash form.
     */
    public static String getPackageDePath(int vuid, String packageName) {
        return getPackageDePath(vuid, packageName, true);
    }

    /**
     * Device-protected storage counterpart of getRootDataPath, under "/data/user_de/0", e.g. vuid
     * 0 and "a.b" give "/data/user_de/0/<host>/<root>/0/a.b/". The per-vuid locale choice is the
     * same.
     */
    public static String getPackageDePath(int vuid, String packageName, boolean end) {
        if (end) {
            if (isExitArabPath(vuid)) {
                return String.format("/data/user_de/0/%s/%s/%d/%s/",
                        AltApplication.getApplication().getPackageName(),
                        Configuration.HOST_ROOT_PATH,
                        vuid,
                        packageName);
            } else {
                return String.format(Locale.ENGLISH, "/data/user_de/0/%s/%s/%d/%s/",
                        AltApplication.getApplication().getPackageName(),
                        Configuration.HOST_ROOT_PATH,
                        vuid,
                        packageName);
            }

        } else {
            if (isExitArabPath(vuid)) {
                return String.format("/data/user_de/0/%s/%s/%d/%s",
                        AltApplication.getApplication().getPackageName(),
                        Configuration.HOST_ROOT_PATH,
                        vuid,
                        packageName);
            } else {
                return String.format(Locale.ENGLISH, "/data/user_de/0/%s/%s/%d/%s",
                        AltApplication.getApplication().getPackageName(),
                        Configuration.HOST_ROOT_PATH,
                        vuid,
                        packageName);
            }

        }
    }

    /**
     * Fixed ".sandbox_tmp" directory on device-protected storage, not split by vuid.
     */
    public static String getPackageDeRubbishPath() {
        return String.format("/data/user_de/0/%s/%s/%s/",
                AltApplication.getApplication().getPackageName(),
                Configuration.HOST_ROOT_PATH,
                ".sandbox_tmp");
    }

    /**
     * Install sessions live under ".session_dir" in the sandbox root, shared by all vuids.
     */
    public static String getPackageInstallerRootPath(boolean end) {
        if (end) {
            return String.format("/data/data/%s/%s/%s/",
                    AltApplication.getApplication().getPackageName(),
                    Configuration.HOST_ROOT_PATH,
                    ".session_dir");
        } else {
            return String.format("/data/data/%s/%s/%s",
                    AltApplication.getApplication().getPackageName(),
                    Configuration.HOST_ROOT_PATH,
                    ".session_dir");
        }
    }

    /**
     * One directory per session id, e.g. 7 gives "/data/data/<host>/<root>/.session_dir/7/".
     */
    public static String getPackageInstallerSessionPath(boolean end, int sessionId) {
        if (end) {
            return String.format("%s/%d/", getPackageInstallerRootPath(false), sessionId);
        } else {
            return String.format("%s/%d", getPackageInstallerRootPath(false), sessionId);
        }
    }

    /**
     * Non-tmp form.
     */
    public static String getPlugin64Path(String packageName, boolean end) {
        return getPlugin64Path(packageName, end, false);
    }

    /**
     * Same layout as getPluginPath, but rooted in the data directory of
     * Configuration.NATIVE_64BIT_HELPER instead of the host.
     */
    public static String getPlugin64Path(String packageName, boolean end, boolean tmp) {
        if (end) {
            return String.format("%s/%s/", getPlugin64RootPath(false, tmp), packageName);
        } else {
            return String.format("%s/%s", getPlugin64RootPath(false, tmp), packageName);
        }
    }

    public static String getPlugin64RootPath(boolean end) {
        return getPlugin64RootPath(end, false);
    }

    /**
     * e.g. "/data/data/<helper>/<root>/app", or ".../app/.installtmp/" with tmp and end set.
     */
    public static String getPlugin64RootPath(boolean end, boolean tmp) {
        if (end) {
            return String.format("/data/data/%s/%s/%s%s/",
                    Configuration.NATIVE_64BIT_HELPER,
                    Configuration.HOST_ROOT_PATH,
                    "app",
                    tmp ? "/.installtmp" : "");
        } else {
            return String.format("/data/data/%s/%s/%s%s",
                    Configuration.NATIVE_64BIT_HELPER,
                    Configuration.HOST_ROOT_PATH,
                    "app",
                    tmp ? "/.installtmp" : "");
        }
    }

    public static String getPlugin64SourcePath(String packageName) {
        return getPlugin64SourcePath(packageName, false);
    }

    /**
     * The helper-side counterpart of getPluginSourcePath, e.g.
     * "/data/data/<helper>/<root>/app/a.b/base-1.apk".
     */
    public static String getPlugin64SourcePath(String packageName, boolean tmp) {
        return String.format(
                "%s/%s", getPlugin64Path(packageName, false, tmp), "base-1.apk");
    }

    public static String getPluginPath(String packageName, boolean end) {
        return getPluginPath(packageName, end, false);
    }

    /**
     * The package directory under the plugin root; end only adds a trailing slash.
     */
    public static String getPluginPath(String packageName, boolean end, boolean tmp) {
        if (end) {
            return String.format("%s/%s/", getPluginRootPath(false, tmp), packageName);
        } else {
            return String.format("%s/%s", getPluginRootPath(false, tmp), packageName);
        }
    }

    public static String getPluginRootPath(boolean end) {
        return getPluginRootPath(end, false);
    }

    /**
     * The format matches getInstallRootPath, so both give the same string for the same arguments.
     */
    public static String getPluginRootPath(boolean end, boolean tmp) {
        if (end) {
            return String.format("/data/data/%s/%s/%s%s/",
                    AltApplication.getApplication().getPackageName(),
                    Configuration.HOST_ROOT_PATH,
                    "app",
                    tmp ? "/.installtmp" : "");
        } else {
            return String.format("/data/data/%s/%s/%s%s",
                    AltApplication.getApplication().getPackageName(),
                    Configuration.HOST_ROOT_PATH,
                    "app",
                    tmp ? "/.installtmp" : "");
        }
    }

    public static String getPluginSourcePath(String packageName) {
        return getPluginSourcePath(packageName, false);
    }

    /**
     * For the same name and tmp flag, this gives the same string as getInstallApkPath.
     */
    public static String getPluginSourcePath(String packageName, boolean tmp) {
        return String.format(
                "%s/%s", getPluginPath(packageName, false, tmp), "base-1.apk");
    }

    /**
     * Defaults to the trailing-slash form.
     */
    public static String getRootDataPath(int vuid, String packageName) {
        return getRootDataPath(vuid, packageName, true);
    }

    /**
     * The per-app data directory inside the sandbox. The vuid is formatted in the default locale
     * only when isExitArabPath reports an existing directory in that form, else with
     * Locale.ENGLISH. Example: vuid 0 and "a.b" with end true give
     * "/data/data/<host>/<root>/0/a.b/".
     */
    public static String getRootDataPath(int vuid, String packageName, boolean end) {
        if (end) {
            if (isExitArabPath(vuid)) {
                return String.format("/data/data/%s/%s/%d/%s/",
                        AltApplication.getApplication().getPackageName(),
                        Configuration.HOST_ROOT_PATH,
                        vuid,
                        packageName);
            } else {
                return String.format(Locale.ENGLISH, "/data/data/%s/%s/%d/%s/",
                        AltApplication.getApplication().getPackageName(),
                        Configuration.HOST_ROOT_PATH,
                        vuid,
                        packageName);
            }
        } else {
            if (isExitArabPath(vuid)) {
                return String.format("/data/data/%s/%s/%d/%s",
                        AltApplication.getApplication().getPackageName(),
                        Configuration.HOST_ROOT_PATH,
                        vuid,
                        packageName);
            } else {
                return String.format(Locale.ENGLISH, "/data/data/%s/%s/%d/%s",
                        AltApplication.getApplication().getPackageName(),
                        Configuration.HOST_ROOT_PATH,
                        vuid,
                        packageName);
            }
        }
    }

    /**
     * Fixed ".sandbox_tmp" directory on internal storage, not split by vuid.
     */
    public static String getRootDataRubbishPath() {
        return String.format("/data/data/%s/%s/%s/",
                AltApplication.getApplication().getPackageName(),
                Configuration.HOST_ROOT_PATH,
                ".sandbox_tmp");
    }

    /**
     * External-storage counterpart of getRootDataRubbishPath, under the host's Android/data
     * directory.
     */
    public static String getRootExternalDataRubbishPath() {
        return String.format("%s/Android/data/%s/%s/%s/",
                Environment.getExternalStorageDirectory(),
                AltApplication.getApplication().getPackageName(),
                Configuration.HOST_ROOT_PATH,
                ".sandbox_tmp");
    }

    /**
     * A ".dasettings" entry in the vuid's root, without a trailing slash, e.g. vuid 0 gives
     * "/data/data/<host>/<root>/0/.dasettings".
     */
    public static String getSettingsProviderDataPath(int vuid) {
        if (isExitArabPath(vuid)) {
            return String.format("/data/data/%s/%s/%d/%s",
                    AltApplication.getApplication().getPackageName(),
                    Configuration.HOST_ROOT_PATH,
                    vuid,
                    ".dasettings");
        } else {
            return String.format(Locale.ENGLISH, "/data/data/%s/%s/%d/%s",
                    AltApplication.getApplication().getPackageName(),
                    Configuration.HOST_ROOT_PATH,
                    vuid,
                    ".dasettings");
        }
    }

    /**
     * When the resolved activity is an alias (targetActivity is set), swaps info.activityInfo for
     * the target's, looked up in the given context's PackageManager. An intent that already names
     * a component is retargeted to the real activity; an implicit intent is left alone. If the
     * lookup throws NameNotFoundException, the error is logged and both arguments stay as they
     * were.
     */
    public static void handleActivityAliasIfNeeded(
            Context context, Intent intent, ResolveInfo info) {
        if (info.activityInfo.targetActivity != null) {
            try {
                ComponentName component = new ComponentName(
                        info.activityInfo.packageName, info.activityInfo.targetActivity);
                info.activityInfo = context.getPackageManager().getActivityInfo(component, 0);
                if (intent.getComponent() != null) {
                    intent.setComponent(component);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the first call creates the instance; later calls, even with a different manager, are
     * ignored.
     */
    public static void initialize(IAltPackageManager packageManager) {
        if (instance == null) {
            instance = new LocalPackageService(packageManager);
        }
    }

    /**
     * Formats the same per-vuid root twice, once in the default locale and once with
     * Locale.ENGLISH. If the strings match, it returns false at once without touching the
     * filesystem. Otherwise it is true only when the default-locale directory already exists. The
     * path builders use its answer to pick the locale, so an existing directory keeps being found.
     */
    public static boolean isExitArabPath(int vuid) {
        String path1 = String.format("/data/data/%s/%s/%d/",
                AltApplication.getApplication().getPackageName(),
                Configuration.HOST_ROOT_PATH,
                vuid);
        String path2 = String.format(Locale.ENGLISH, "/data/data/%s/%s/%d/",
                AltApplication.getApplication().getPackageName(),
                Configuration.HOST_ROOT_PATH,
                vuid);
        if (TextUtils.equals(path1, path2)) {
            return false;
        } else {
            return new File(path1).exists();
        }
    }

    /**
     * Replaces the capabilities for the whole process; affects only fix calls made afterwards.
     */
    public static void setCapabilities(AltCapabilities capabilities) {
        LocalPackageService.capabilities = capabilities;
    }

    /**
     * Returns null when the remote call fails.
     */
    public IntentFilter checkForProtectedActions(IntentFilter filter) {
        try {
            return packageManager.checkForProtectedActions(AltClientImpl.getVuid(), filter);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A failed remote call is reported as PERMISSION_DENIED.
     */
    public int checkPermission(String permName, String packageName) {
        try {
            return packageManager.checkPermission(
                    AltClientImpl.getVuid(), permName, packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
            return PackageManager.PERMISSION_DENIED;
        }
    }

    /**
     * Returns -3 on RemoteException, the same fallback as deleteApplicationCacheFiles.
     */
    public int clearApplicationUserData(String packageName) {
        try {
            return packageManager.clearApplicationUserData(AltClientImpl.getVuid(), packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -3;
        }
    }

    public int deleteApplicationCacheFiles(String packageName) {
        try {
            return packageManager.deleteApplicationCacheFiles(AltClientImpl.getVuid(), packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -3;
        }
    }

    /**
     * A failed remote call is only logged; nothing is returned to the caller.
     */
    public void deletePackage(String packagename,
            IPackageDeleteObserver observer, IPackageDeleteObserver2 observer2) {
        try {
            packageManager.deletePackage(
                    AltClientImpl.getVuid(), packagename, observer, observer2);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the given names that are not in the refreshed map. A HashSet is used, so duplicates
     * collapse and the input order is lost. For example, ["a","b","a"] with "b" cached gives
     * ["a"]. A null array throws NullPointerException.
     */
    public String[] filterOutPluginPackages(String[] packages) {
        synchronized (this) {
            packageVersion = refreshPackages();
            Set<String> set = new HashSet<>();
            for (String pkg : packages) {
                if (!pluginPackages.containsKey(pkg)) {
                    set.add(pkg);
                }
            }
            return set.toArray(new String[0]);
        }
    }

    /**
     * Refreshes once for the whole batch and rewrites only entries whose package is cached; others
     * are left as they came. A null collection is a no-op.
     */
    public void fixApplicationInfo(Collection<ApplicationInfo> info) {
        if (info != null) {
            synchronized (this) {
                packageVersion = refreshPackages();

                for (ApplicationInfo ai : info) {
                    AltPackage pkg = pluginPackages.get(ai.packageName);
                    if (pkg != null) {
                        fixApplicationInfo(AltClientImpl.getVuid(), ai, pkg);
                    }
                }
            }
        }
    }

    /**
     * Varargs form with the same rules as the Collection overload.
     */
    public void fixApplicationInfo(ApplicationInfo... info) {
        if (info != null) {
            synchronized (this) {
                packageVersion = refreshPackages();

                for (ApplicationInfo ai : info) {
                    AltPackage pkg = pluginPackages.get(ai.packageName);
                    if (pkg != null) {
                        fixApplicationInfo(AltClientImpl.getVuid(), ai, pkg);
                    }
                }
            }
        }
    }

    /**
     * The raw collection is cast element by element to ComponentInfo, so a non-ComponentInfo
     * element throws ClassCastException. queryPluginContentProviders passes its ProviderInfo list
     * here.
     */
    public void fixComponentInfo(Collection info) {
        if (info != null) {
            synchronized (this) {
                packageVersion = refreshPackages();

                for (ComponentInfo ci : ((Collection<ComponentInfo>) info)) {
                    AltPackage pkg = pluginPackages.get(ci.packageName);
                    if (pkg != null) {
                        fixComponentInfoLocked(AltClientImpl.getVuid(), pkg, ci);
                    }
                }
            }
        }
    }

    /**
     * Components of packages that are not cached are skipped.
     */
    public void fixComponentInfo(ComponentInfo... info) {
        if (info != null) {
            synchronized (this) {
                packageVersion = refreshPackages();

                for (ComponentInfo ci : info) {
                    AltPackage pkg = pluginPackages.get(ci.packageName);
                    if (pkg != null) {
                        fixComponentInfoLocked(AltClientImpl.getVuid(), pkg, ci);
                    }
                }
            }
        }
    }

    /**
     * Each cached package's PackageInfo gets the full static fixPackageInfo; uncached ones are
     * left as they came.
     */
    public void fixPackageInfo(Collection<PackageInfo> info) {
        if (info != null) {
            synchronized (this) {
                packageVersion = refreshPackages();

                for (PackageInfo pi : info) {
                    AltPackage pkg = pluginPackages.get(pi.packageName);
                    if (pkg != null) {
                        fixPackageInfo(AltClientImpl.getVuid(), pi, pkg);
                    }
                }
            }
        }
    }

    /**
     * Varargs form; the single-PackageInfo callers use this overload.
     */
    public void fixPackageInfo(PackageInfo... info) {
        if (info != null) {
            synchronized (this) {
                packageVersion = refreshPackages();

                for (PackageInfo pi : info) {
                    AltPackage pkg = pluginPackages.get(pi.packageName);
                    if (pkg != null) {
                        fixPackageInfo(AltClientImpl.getVuid(), pi, pkg);
                    }
                }
            }
        }
    }

    /**
     * Same as fixComponentInfo but typed for ProviderInfo lists.
     */
    public void fixProviderInfo(Collection<ProviderInfo> info) {
        if (info != null) {
            synchronized (this) {
                packageVersion = refreshPackages();

                for (ComponentInfo ci : info) {
                    AltPackage pkg = pluginPackages.get(ci.packageName);
                    if (pkg != null) {
                        fixComponentInfoLocked(AltClientImpl.getVuid(), pkg, ci);
                    }
                }
            }
        }
    }

    /**
     * Unlike the other batch fixers, this passes a possibly null pkg through, and
     * fixComponentInfoLocked then leaves that component unchanged. providerInfo is only read on
     * API 19 and up, where ResolveInfo has that field. A ResolveInfo may carry several of the
     * three infos, and each is fixed.
     */
    public void fixResolveInfo(Collection<ResolveInfo> info) {
        if (info != null) {
            synchronized (this) {
                packageVersion = refreshPackages();

                for (ResolveInfo ai : info) {
                    if (ai.activityInfo != null) {
                        AltPackage pkg = pluginPackages.get(ai.activityInfo.packageName);
                        fixComponentInfoLocked(AltClientImpl.getVuid(), pkg, ai.activityInfo);
                    }
                    if (Build.VERSION.SDK_INT >= 19) {
                        if (ai.providerInfo != null) {
                            AltPackage pkg = pluginPackages.get(ai.providerInfo.packageName);
                            fixComponentInfoLocked(AltClientImpl.getVuid(), pkg, ai.providerInfo);
                        }
                    }
                    if (ai.serviceInfo != null) {
                        AltPackage pkg = pluginPackages.get(ai.serviceInfo.packageName);
                        fixComponentInfoLocked(AltClientImpl.getVuid(), pkg, ai.serviceInfo);
                    }
                }
            }
        }
    }

    /**
     * Returns null when the remote call fails.
     */
    public List<PermissionGroupInfo> getAllPluginPermissionGroups() {
        try {
            return packageManager.getAllPluginPermissionGroups(
                    AltClientImpl.getVuid(), AltClientImpl.getInstance());
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Passes no vuid, unlike most calls here; returns null on failure.
     */
    public ApplicationInfo getApplicationInfoFromSystem(String packageName) {
        try {
            return packageManager.getApplicationInfoFromSystem(packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads only the explicit per-component entries. DEFAULT is returned when the package is not
     * cached or has no entry for the class; otherwise true maps to ENABLED and false to DISABLED.
     * A component listed in disableStaticComponents without an entry therefore reports DEFAULT
     * here, while fixComponentInfoLocked marks it disabled.
     */
    public int getComponentEnabledSetting(ComponentName componentName) {
        synchronized (this) {
            packageVersion = refreshPackages();
            AltPackage pkg = pluginPackages.get(componentName.getPackageName());
            if (pkg == null) {
                return PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
            }
            Boolean status = pkg.componentStatus.get(componentName.getClassName());
            if (status != null) {
                return status ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            } else {
                return PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
            }
        }
    }

    /**
     * The remote list is fetched without a package filter. A RemoteException leaves the list empty
     * instead of aborting. On API 23 and up or 19 and below, one more override is appended,
     * mapping the app's own "/data/data/<pkg>/.cache/classes.jar" to a jar and dex in its sandbox
     * data dir. For example, vuid 0 and "a.b" give
     * "/data/data/<host>/<root>/0/a.b/.cache/classes.jar". API 20 to 22 get no extra entry.
     */
    public List<AltDexOverride> getDexOverrides(String packageName) {
        List<AltDexOverride> overrides = new ArrayList<>();
        try {
            AltDexOverride[] array = packageManager.getDexOverrides();
            for (AltDexOverride item : array) {
                overrides.add(item);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= 23 || Build.VERSION.SDK_INT <= 19) {
            String oldCache = String.format("/data/data/%s/.cache/classes.jar", packageName);
            String newCache = String.format("%s/.cache/classes.jar",
                    getRootDataPath(AltClientImpl.getVuid(), packageName, false));
            String newDex = String.format("%s/.cache/classes.dex",
                    getRootDataPath(AltClientImpl.getVuid(), packageName, false));
            overrides.add(new AltDexOverride(oldCache, newCache, newDex, null));
        }
        return overrides;
    }

    /**
     * Every cached name, in HashMap order.
     */
    public String[] getInstalledPackageNames() {
        synchronized (this) {
            packageVersion = refreshPackages();
            return pluginPackages.keySet().toArray(new String[0]);
        }
    }

    /**
     * Falls back to "android" when the package is unknown or its installer is null or empty.
     */
    public String getInstallerName(String packageName) {
        String installer;
        synchronized (this) {
            packageVersion = refreshPackages();
            AltPackage pkg = pluginPackages.get(packageName);
            installer = pkg != null ? pkg.installer : null;
        }
        return TextUtils.isEmpty(installer) ? "android" : installer;
    }

    /**
     * Returns the AltPackage held in the map itself, or null; the next refresh with a new version
     * replaces it.
     */
    public AltPackage getPackageConfiguration(String packageName) {
        synchronized (this) {
            packageVersion = refreshPackages();
            return pluginPackages.get(packageName);
        }
    }

    /**
     * The observer is handed to the remote side; a failed call is only logged.
     */
    public void getPackageSizeInfo(String packageName, IPackageStatsObserver observer) {
        try {
            packageManager.getPackageSizeInfo(AltClientImpl.getVuid(), packageName, observer);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Packages that are not cached as isPlugin get null without a remote call. A RemoteException
     * also gives null. A non-null result is fixed through fixComponentInfo, which refreshes the
     * map again.
     */
    public ActivityInfo getPluginActivityInfo(ComponentName componentName, int flags) {
        if (isPluginPackageLocked(componentName.getPackageName())) {
            try {
                ActivityInfo activityInfo = packageManager.getPluginActivityInfo(
                        AltClientImpl.getVuid(), AltClientImpl.getInstance(), componentName, flags);
                // we need to fix the ComponentInfo "enabled" field
                if (activityInfo != null) {
                    fixComponentInfo(activityInfo);
                }
                return activityInfo;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Only isPlugin packages are queried; the result goes through the varargs fixApplicationInfo,
     * and failure gives null.
     */
    public ApplicationInfo getPluginApplicationInfo(String packageName, int flags) {
        if (isPluginPackageLocked(packageName)) {
            try {
                ApplicationInfo ai = packageManager.getPluginApplicationInfo(
                        AltClientImpl.getVuid(), AltClientImpl.getInstance(), packageName, flags);
                if (ai != null) {
                    // we need to fix the ApplicationInfo "enabled" field
                    fixApplicationInfo(ai);
                }
                return ai;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A null list from the remote is passed on unchanged, since the batch fixer ignores null. On
     * RemoteException the result is null.
     */
    public List<ApplicationInfo> getPluginInstalledApplications(int flags) {
        List<ApplicationInfo> list = null;
        try {
            list = packageManager.getPluginInstalledApplications(
                    AltClientImpl.getVuid(), AltClientImpl.getInstance(), flags);
            fixApplicationInfo(list);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same pattern as getPluginInstalledApplications, with each cached package's PackageInfo
     * fixed.
     */
    public List<PackageInfo> getPluginInstalledPackages(int flags) {
        List<PackageInfo> list = null;
        try {
            list = packageManager.getPluginInstalledPackages(
                    AltClientImpl.getVuid(), AltClientImpl.getInstance(), flags);
            fixPackageInfo(list);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Only isPlugin packages are queried; failure or a non-plugin name gives null.
     */
    public PackageInfo getPluginPackageInfo(String packageName, int flags) {
        if (isPluginPackageLocked(packageName)) {
            try {
                PackageInfo pi = packageManager.getPluginPackageInfo(AltClientImpl.getVuid(),
                        AltClientImpl.getInstance(), packageName, flags);
                if (pi != null) {
                    fixPackageInfo(pi);
                }
                return pi;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same result as getInstalledPackageNames: every cached name, including entries whose isPlugin
     * flag is false.
     */
    public String[] getPluginPackages() {
        synchronized (this) {
            packageVersion = refreshPackages();
            return pluginPackages.keySet().toArray(new String[0]);
        }
    }

    /**
     * Returned as received, with no fix pass; null on failure.
     */
    public List<PackageInfo> getPluginPackagesHoldingPermissions(String[] permissions, int flags) {
        try {
            return packageManager.getPluginPackagesHoldingPermissions(
                    AltClientImpl.getVuid(), AltClientImpl.getInstance(), permissions, flags);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null on failure.
     */
    public PermissionGroupInfo getPluginPermissionGroupInfo(String name) {
        try {
            return packageManager.getPluginPermissionGroupInfo(
                    AltClientImpl.getVuid(), AltClientImpl.getInstance(), name);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null on failure.
     */
    public PermissionInfo getPluginPermissionInfo(String name) {
        try {
            return packageManager.getPluginPermissionInfo(
                    AltClientImpl.getVuid(), AltClientImpl.getInstance(), name);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only isPlugin packages are queried; failure or a non-plugin name gives null.
     */
    public ProviderInfo getPluginProviderInfo(ComponentName componentName, int flags) {
        if (isPluginPackageLocked(componentName.getPackageName())) {
            try {
                ProviderInfo provider = packageManager.getPluginProviderInfo(
                        AltClientImpl.getVuid(), AltClientImpl.getInstance(), componentName, flags);
                // we need to fix the ComponentInfo "enabled" field
                if (provider != null) {
                    fixComponentInfo(provider);
                }
                return provider;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Receivers come back as ActivityInfo and get the same component fix as activities.
     */
    public ActivityInfo getPluginReceiverInfo(ComponentName componentName, int flags) {
        if (isPluginPackageLocked(componentName.getPackageName())) {
            try {
                ActivityInfo receiver = packageManager.getPluginReceiverInfo(
                        AltClientImpl.getVuid(), AltClientImpl.getInstance(), componentName, flags);
                // we need to fix the ComponentInfo "enabled" field
                if (receiver != null) {
                    fixComponentInfo(receiver);
                }
                return receiver;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Only isPlugin packages are queried; failure or a non-plugin name gives null.
     */
    public ServiceInfo getPluginServiceInfo(ComponentName componentName, int flags) {
        if (isPluginPackageLocked(componentName.getPackageName())) {
            try {
                ServiceInfo service = packageManager.getPluginServiceInfo(
                        AltClientImpl.getVuid(), AltClientImpl.getInstance(), componentName, flags);
                // we need to fix the ComponentInfo "enabled" field
                if (service != null) {
                    fixComponentInfo(service);
                }
                return service;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Passes no vuid; a failed remote call answers true.
     */
    public boolean hasSameShareUid(String pkg1, String pkg2) {
        try {
            return packageManager.hasSameShareUid(pkg1, pkg2);
        } catch (RemoteException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Stamps the caller's vuid into the passed object before sending it, so the caller's instance
     * is changed.
     */
    public void installPackage(PackageInstallInfo info) {
        try {
            info.vuid = AltClientImpl.getVuid();
            packageManager.installPackageFromPm(info);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same test as isPluginPackageLocked: the package must be cached and flagged isPlugin.
     */
    public boolean isCustomInstallPluginPackage(String packageName) {
        return isPluginPackageLocked(packageName);
    }

    /**
     * True for any cached package, whatever its isPlugin flag; compare
     * isCustomInstallPluginPackage.
     */
    public boolean isPluginPackage(String packageName) {
        synchronized (this) {
            packageVersion = refreshPackages();
            return pluginPackages.containsKey(packageName);
        }
    }

    /**
     * A failed remote call answers false.
     */
    public boolean pluginHasSharedUid(String packageName) {
        try {
            return packageManager.pluginHasSharedUid(AltClientImpl.getVuid(), packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The result goes through the raw Collection overload of fixComponentInfo; on failure the
     * result is null.
     */
    public List<ProviderInfo> queryPluginContentProviders(
            String processName, int flags) {
        List<ProviderInfo> list = null;
        try {
            // we need to fix the ComponentInfo "enabled" field
            list = packageManager.queryPluginContentProviders(
                    AltClientImpl.getVuid(), AltClientImpl.getInstance(), processName, flags);
            fixComponentInfo(list);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A null list is passed through unchanged; on RemoteException the method returns null.
     */
    public List<ResolveInfo> queryPluginIntentActivities(
            Intent intent, String resolvedType, int flags) {
        List<ResolveInfo> list = null;
        try {
            // we need to fix the ComponentInfo "enabled" field for static registered activities
            list = packageManager.queryPluginIntentActivities(
                    AltClientImpl.getVuid(), AltClientImpl.getInstance(),
                    intent, resolvedType, flags);
            fixResolveInfo(list);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Providers come back as ResolveInfo; their providerInfo is fixed only on API 19 and up.
     */
    public List<ResolveInfo> queryPluginIntentProviders(
            Intent intent, String resolvedType, int flags) {
        List<ResolveInfo> list = null;
        try {
            // we need to fix the ComponentInfo "enabled" field
            list = packageManager.queryPluginIntentProviders(
                    AltClientImpl.getVuid(), AltClientImpl.getInstance(),
                    intent, resolvedType, flags);
            fixResolveInfo(list);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A null list is passed through unchanged; on RemoteException the method returns null.
     */
    public List<ResolveInfo> queryPluginIntentReceivers(
            Intent intent, String resolvedType, int flags) {
        List<ResolveInfo> list = null;
        try {
            // we need to fix the ComponentInfo "enabled" field
            list = packageManager.queryPluginIntentReceivers(
                    AltClientImpl.getVuid(), AltClientImpl.getInstance(),
                    intent, resolvedType, flags);
            fixResolveInfo(list);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A null list is passed through unchanged; on RemoteException the method returns null.
     */
    public List<ResolveInfo> queryPluginIntentServices(
            Intent intent, String resolvedType, int flags) {
        List<ResolveInfo> list = null;
        try {
            // we need to fix the ComponentInfo "enabled" field
            list = packageManager.queryPluginIntentServices(
                    AltClientImpl.getVuid(), AltClientImpl.getInstance(),
                    intent, resolvedType, flags);
            fixResolveInfo(list);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returned as received, with no fix pass; null on failure.
     */
    public List<PermissionInfo> queryPluginPermissionsByGroup(String group) {
        try {
            return packageManager.queryPluginPermissionsByGroup(
                    AltClientImpl.getVuid(), AltClientImpl.getInstance(), group);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the remote cache entries as received, with no fix pass; null on failure.
     */
    public List<AltReceiverInfoCache> queryStaticReceivers(String action) {
        try {
            return packageManager.queryStaticReceivers(AltClientImpl.getVuid(), action);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike the other component lookups, this does not check isPlugin first. A non-null result is
     * fixed; failure gives null.
     */
    public ProviderInfo resolvePluginContentProvider(String authority, int flags) {
        try {
            // we need to fix the ComponentInfo "enabled" field
            ProviderInfo provider = packageManager.resolvePluginContentProvider(
                    AltClientImpl.getVuid(), AltClientImpl.getInstance(), authority, flags);
            if (provider != null) {
                fixComponentInfo(provider);
            }
            return provider;
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only the remote state changes here. The local map is not touched, so
     * getComponentEnabledSetting sees the new state only once refreshPackages receives a new
     * version.
     */
    public void setComponentEnabledSetting(
            ComponentName componentName, int newState, int flags) {
        try {
            packageManager.setComponentEnabledSetting(
                    AltClientImpl.getVuid(), componentName, newState, flags);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


}
