/*
 * Keeps a registry of APKs installed into a private sandbox area, each held as a PackageCache
 * keyed by package name, plus a per-package set of allowed component names that is persisted as a
 * Parcel file. The constructor loads the saved config and then re-registers every package
 * directory on disk. installApk validates an archive, copies or moves it into place, stores its
 * signatures, extracts its native libraries and starts dex optimization before adding it to the
 * map. All other public methods answer package-manager style queries against the registered
 * caches. Reads and writes of installedPackages lock on that map, and reads and writes of
 * packageSets lock on that set map.
 */
package com.melvabex.sandbox.hook;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.SparseArray;

import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.activity.LocalPackageService;
import com.melvabex.sandbox.s.service.ComponentResolver;
import com.melvabex.sandbox.s.service.AltPackage;
import com.melvabex.sandbox.s.service.AltPackageManager;
import com.melvabex.sandbox.utilities.Configuration;
import com.melvabex.sandbox.utilities.MyUtils;

import dalvik.system.DexFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class PackageRegistry {
    // format version of the stored package config
    private static final int CONFIG_VERSION = 1;

    /**
     * Resolved through LocalPackageService.getConfigPath. Both loadConfig and saveConfig use this
     * same name, so the file they read and write is the same.
     */
    private static final String CONFIG_FILE_NAME = "mock.ini";

    /**
     * Created lazily by getInstance under the class lock. Later calls ignore the context they pass
     * in.
     */
    private static PackageRegistry instance = null;

    /**
     * Always the application context taken in getInstance, so holding it for the life of the
     * singleton does not pin an Activity.
     */
    private Context context;

    /**
     * Serializes whole installApk runs. Shorter map reads and writes use the monitors of
     * installedPackages and packageSets instead.
     */
    private Object lock = new Object();

    /**
     * Maps a package name to its parsed cache. At load time the key is the install directory name;
     * at install time it is the parsed packageName. Every access synchronizes on this map.
     */
    private Map<String, PackageCache> installedPackages;

    /**
     * Maps a package name to the component names allowed for it. The presence of a key, even with
     * an empty set, is what hasConfig reports and what makes updateStatus set flags 0.
     */
    private Map<String, Set<String>> packageSets;

    private PackageRegistry(Context context) {
        this.context = context;

        installedPackages = new HashMap<String, PackageCache>();
        packageSets = new HashMap<String, Set<String>>();

        // The config is read before packages are registered, so the hasConfig check inside
        // updateStatus sees each package's stored entry.
        loadConfig();
        loadInstalledPackages();
    }

    /**
     * Any later call returns the first instance, whatever context it is given. Construction runs
     * the disk scans on the calling thread.
     */
    public static synchronized PackageRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new PackageRegistry(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Carries the outcome of installApk. resultCode stays 0 on success and is set to a negative
     * code by the first failing step. isInstalled marks a fresh install and isReplaced marks an
     * update.
     */
    public static final class InstallResult {
        public int resultCode;
        public String packageName;

        public boolean isInstalled = false;
        public boolean isReplaced = false;

        private boolean isHidden;
    }

    /**
     * Sorts resolve results best first. It compares priority, then preferredOrder (higher first in
     * both), then isDefault (true first), then match (higher first). For example, priorities 5 and
     * 0 put the 5 first before any other field is checked, and equal priorities with isDefault
     * true against false put the default one first.
     */
    private static final Comparator<ResolveInfo> RESOLVE_PRIORITY_COMPARATOR = new Comparator<ResolveInfo>() {
        @Override
        public final int compare(ResolveInfo a, ResolveInfo b) {
            if (a.priority != b.priority) {
                return a.priority > b.priority ? -1 : 1;
            }
            if (a.preferredOrder != b.preferredOrder) {
                return a.preferredOrder > b.preferredOrder ? -1 : 1;
            }
            if (a.isDefault != b.isDefault) {
                return a.isDefault ? -1 : 1;
            }
            if (a.match != b.match) {
                return a.match > b.match ? -1 : 1;
            }
            return 0;
        }
    };

    private static final String DEX_SUFFIX = ".dex";

    /**
     * Swaps the last extension for ".dex" and places the name under cacheDir. "base.apk" in /d
     * gives /d/base.dex, "classes" gives /d/classes.dex, and "a.dex" stays as it is. The builder
     * capacity lastExtIdx + 4 exactly fits the stem plus the suffix.
     */
    public static String dexPathFor(File sourceFile, File cacheDir) {
        String sourceName = sourceFile.getName();
        if (!sourceName.endsWith(DEX_SUFFIX)) {
            int lastExtIdx = sourceName.lastIndexOf(".");
            if (lastExtIdx < 0) {
                sourceName += DEX_SUFFIX;
            } else {
                StringBuilder sb = new StringBuilder(lastExtIdx + DEX_SUFFIX.length());
                sb.append(sourceName, 0, lastExtIdx).append(DEX_SUFFIX);
                sourceName = sb.toString();
            }
        }

        File dexFile = new File(cacheDir, sourceName);

        return dexFile.getPath();
    }

    /**
     * Runs DexFile.loadDex for each source so that an optimized output is produced next to it. The
     * output paths are worked out when the task is built, not when it runs.
     */
    static final class DexOptimizeTask implements Runnable {
        private String[] sourcePaths;

        private String[] outputPaths;

        /**
         * Every source gets its output path in its own parent directory, via dexPathFor, and an
         * empty file is created there up front. A failure to create that file is ignored, and
         * loadDex still gets the path.
         */
        public DexOptimizeTask(String[] sourcePaths) {
            this.sourcePaths = sourcePaths;
            this.outputPaths = new String[sourcePaths.length];

            for (int i = 0; i < sourcePaths.length; i++) {
                File sourceFile = new File(sourcePaths[i]);
                outputPaths[i] = dexPathFor(sourceFile, sourceFile.getParentFile());
                try {
                    new File(outputPaths[i]).createNewFile();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        @Override
        public final void run() {
            // Each source is handled on its own. A failure is printed and the loop goes on, so one
            // bad APK does not stop the rest.
            for (int i = 0; i < sourcePaths.length; i++) {
                try {
                    DexFile dexFile = DexFile.loadDex(sourcePaths[i], outputPaths[i], 0);
                    // Only the optimization side effect is wanted here, so the DexFile is closed
                    // at once.
                    dexFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fire-and-forget: no handle to the thread is kept, so callers cannot wait for it or see its
     * results.
     */
    private static void optimizeDexAsync(String... sourcePaths) {
        new Thread(new DexOptimizeTask(sourcePaths)).start();
    }

    /**
     * Synchronous counterpart of DexOptimizeTask for a single APK, with the output placed beside
     * the APK. Any exception is printed and swallowed.
     */
    public static void optimizeDex(String packagePath) {
        try {
            File packageFile = new File(packagePath);
            String dexPath = dexPathFor(packageFile, packageFile.getParentFile());
            DexFile dexFile = DexFile.loadDex(packagePath, dexPath, 0);
            dexFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the cache for one already-installed package. Stored signatures under the package's
     * signature directory choose mode 1, and their absence chooses mode 3. If parsing throws, the
     * APK path is deleted from disk.
     */
    private void registerPackage(String packageName, String packagePath) {
        PackageCache packageCache = null;
        try {
            Signature[] signatures = readSignatures(LocalPackageService.getInstallApkSignaturesPath(packageName, true));
            int packageMode = 3;
            // A non-null but empty array still counts as no signatures, so mode 3 is kept.
            if (signatures != null && signatures.length > 0) {
                packageMode = 1;
            }

            packageCache = PackageCache.create(context, packagePath, packageMode);
            // A cache whose parse gave no package is not registered. updateStatus then finds no
            // entry and returns -1 without changing anything.
            if (packageCache.getParsedPackage() != null) {
                if (signatures != null) {
                    packageCache.setSignatures(signatures);
                }

                installedPackages.put(packageName, packageCache);
            }
        } catch (Exception e) {
            NativeUtils.nativeRmDir(packagePath);
        }

        if (packageCache != null) {
            // This runs after loadConfig has filled packageSets, so hasConfig sees the stored
            // entries. It passes false, so signatures are not compared when packages are
            // re-registered at startup.
            updateStatus(packageName, false);
        }
    }

    /**
     * Treats each subdirectory name under the install root as a package name. It registers only
     * directories that hold an APK at the expected path. A missing root or an empty root leaves
     * the map empty.
     */
    private void loadInstalledPackages() {
        final String installedPackageRoot = LocalPackageService.getInstallRootPath(true);
        final File installedPackageRootFile = new File(installedPackageRoot);
        if (installedPackageRootFile.isDirectory()) {
            File[] installedPackageFiles = installedPackageRootFile.listFiles();
            if (installedPackageFiles == null || installedPackageFiles.length <= 0) {
                return;
            }

            // The map lock is held across every registration, so lookups from other threads wait
            // until the whole scan is done.
            synchronized (installedPackages) {
                for (File packageFile : installedPackageFiles) {
                    if (!packageFile.isDirectory()) {
                        continue;
                    }

                    String fileName = packageFile.getName();
                    File packageApk = new File(LocalPackageService.getInstallApkPath(fileName));
                    if (!packageApk.exists()) {
                        continue;
                    }

                    // The staging directory is skipped even when it holds an APK, so a
                    // half-finished install is never registered.
                    if (TextUtils.equals(".installtmp", fileName)) {
                        continue;
                    }

                    String packagePath = packageApk.getAbsolutePath();
                    registerPackage(fileName, packagePath);
                }
            }
        }
    }

    /**
     * Returns a copy of the configured package names, so callers can iterate over it without
     * holding the packageSets lock.
     */
    private Set<String> getConfiguredPackages() {
        Set<String> packageSet = new HashSet<String>();

        synchronized (packageSets) {
            for (String packageName : packageSets.keySet()) {
                packageSet.add(packageName);
            }
        }

        return packageSet;
    }

    /**
     * Reads the whole file into memory and unparcels it in this order: version int, entry count,
     * then for each entry a name, a set size and that many strings. A short read, a newer version
     * or any throwable leaves whatever entries were already parsed and returns quietly.
     */
    private void loadConfig() {
        File configPath = LocalPackageService.getConfigPath(CONFIG_FILE_NAME);
        if (!configPath.exists()) {
            return;
        }

        Parcel dataParcel = Parcel.obtain();
        try {
            FileInputStream srcStream = new FileInputStream(configPath);
            // The file length is cast to int, so the file is expected to fit in one array and be
            // read in one call.
            byte[] sourceData = new byte[(int) configPath.length()];
            int byteCountRead = srcStream.read(sourceData);
            srcStream.close();

            // A single read that returns fewer bytes than the file length aborts the load instead
            // of parsing a truncated parcel.
            if (byteCountRead != sourceData.length) {
                return;
            }

            dataParcel.unmarshall(sourceData, 0, sourceData.length);
            dataParcel.setDataPosition(0);

            int version = dataParcel.readInt();
            if (version > CONFIG_VERSION) {
                return;
            }

            // A version of 0 or less is still parsed with the current layout, then written back
            // below so the file carries the current version.
            boolean needUpgrade = version <= 0;

            int setSize = dataParcel.readInt();
            for (int i = 0; i < setSize; i++) {
                String packageName = dataParcel.readString();
                int packageSetSize = dataParcel.readInt();
                Set<String> packageSet = new HashSet<String>();
                for (int j = 0; j < packageSetSize; j++) {
                    packageSet.add(dataParcel.readString());
                }
                // A name that appears twice in the file replaces its earlier set rather than
                // merging with it.
                packageSets.put(packageName, packageSet);
            }

            if (needUpgrade) {
                saveConfig();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            dataParcel.recycle();
        }
    }

    /**
     * Writes the same layout that loadConfig reads. The map is read under its lock, but the file
     * write happens after the lock is released. An IOException is printed and not thrown, so
     * callers cannot tell that the save failed.
     */
    private void saveConfig() {
        Parcel dataParcel = Parcel.obtain();
        try {
            dataParcel.writeInt(CONFIG_VERSION);

            synchronized (packageSets) {
                dataParcel.writeInt(packageSets.size());
                for (Map.Entry<String, Set<String>> entry : packageSets.entrySet()) {
                    dataParcel.writeString(entry.getKey());

                    Set<String> packageSet = entry.getValue();
                    dataParcel.writeInt(packageSet.size());
                    for (String componentName : packageSet) {
                        dataParcel.writeString(componentName);
                    }
                }
            }

            byte[] sourceData = dataParcel.marshall();
            File configPath = LocalPackageService.getConfigPath(CONFIG_FILE_NAME);
            try {
                // The "rws" mode makes each write reach the storage device before it returns.
                RandomAccessFile destFile = new RandomAccessFile(configPath.getPath(), "rws");
                destFile.write(sourceData);
                destFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            dataParcel.recycle();
        }
    }

    /**
     * Reads signature files named "0", "1" and so on, up to the number of entries in the
     * directory, in that order. Missing or empty index files are skipped. For example, a directory
     * with files 0 and 1 gives two signatures in that order. It returns null both when the
     * directory is absent and when nothing usable is found.
     */
    private static Signature[] readSignatures(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.isDirectory()) {
            return null;
        }

        String[] fileList = dir.list();
        if (fileList != null && fileList.length > 0) {
            List<Signature> signatureList = new ArrayList<Signature>();
            for (int i = 0; i < fileList.length; i++) {
                File sigFile = new File(dir, String.valueOf(i));
                if (sigFile.isFile()) {
                    // Starts as an empty array so that a failed read falls through to the length
                    // check and the file is skipped.
                    byte[] sigBytes = new byte[0];
                    try {
                        sigBytes = MyUtils.readFromFile(sigFile);
                    } catch (IOException e) {
                        // do nothing
                    }

                    if (sigBytes != null && sigBytes.length > 0) {
                        signatureList.add(new Signature(sigBytes));
                    }
                }
            }

            if (signatureList.size() > 0) {
                return signatureList.toArray(new Signature[signatureList.size()]);
            }
        }

        return null;
    }

    /**
     * Writes each signature to a file named by its index under storeDir, creating the directory
     * first. It stops at the first failed write and returns false, leaving the files already
     * written in place. It returns false at once when there are no signatures.
     */
    private static boolean writeSignatures(PackageInfo packageInfo, String storeDir) {
        if (packageInfo == null || packageInfo.signatures == null) {
            return false;
        }

        ensureDirectory(storeDir);
        int sigIdx = 0;
        for (Signature signature : packageInfo.signatures) {
            File srcFile = new File(storeDir, Integer.toString(sigIdx));
            try {
                MyUtils.writeToFile(srcFile, signature.toByteArray());
                sigIdx++;
            } catch (Exception e) {
                e.printStackTrace();

                return false;
            }
        }

        return true;
    }

    /**
     * Makes sure dirPath is a directory. A plain file at that path is deleted first, and a null
     * path does nothing. The result of mkdirs is not checked.
     */
    private static void ensureDirectory(String dirPath) {
        if (dirPath == null) {
            return;
        }

        File file = new File(dirPath);
        if (file.isFile()) {
            file.delete();
        }

        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * The per-package signature store lives under the app cache directory. copyAndInstall reads
     * it, and saveSignatureArray and saveInstalledSignatures write it.
     */
    private String getSignaturePath(String packageName) {
        File dir = new File(context.getCacheDir().getAbsolutePath(), packageName);

        return dir.getAbsolutePath();
    }

    /**
     * Wraps raw byte arrays as Signature objects in index order and writes them to the package's
     * cache signature path.
     */
    private boolean saveSignatureBytes(String packageName, byte[][] sigs) {
        final String storePath = getSignaturePath(packageName);
        final PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.signatures = new Signature[sigs.length];
        for (int i = 0; i < sigs.length; i++) {
            packageInfo.signatures[i] = new Signature(sigs[i]);
        }
        return writeSignatures(packageInfo, storePath);
    }

    /**
     * Two arrays match only when both are non-empty, have the same length and are equal position
     * by position. The order of signatures therefore matters. Null or empty input always gives
     * false.
     */
    private static boolean signaturesMatch(Signature[] one, Signature[] two) {
        if (one == null || two == null || one.length == 0 || two.length == 0) {
            return false;
        }

        if (one.length != two.length) {
            return false;
        }

        for (int i = 0; i < one.length; i++) {
            if (one[i] != null && !one[i].equals(two[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * Installs an archive into installPkgRoot and returns its outcome only through
     * result.resultCode. The codes are -8 for copy or move failure, -9 for parse failure, -11 for
     * missing signatures, -10 for a signature write failure and -14 for library extraction
     * failure. The cache goes into installedPackages only when all steps succeed.
     */
    private void copyAndInstall(InstallResult result, PackageInfo packageInfo, PackageCache packageCache,
                                String packageName, String srcApkPath, String destApkPath,
                                String installPkgRoot, String signaturesRoot, boolean removeSrc) {
        ensureDirectory(installPkgRoot);
        try {
            // With removeSrc the source is moved, so a later failure cannot be retried from the
            // same source path.
            if (removeSrc) {
                MyUtils.moveFile(srcApkPath, destApkPath);
            } else {
                MyUtils.copyFile(srcApkPath, destApkPath);
            }
        } catch (IOException e) {
            result.resultCode = -8;
            return;
        }

        // The fresh-install path passes null here. Signatures saved earlier under the cache
        // signature path then choose mode 1, and their absence chooses mode 3, the same choice
        // registerPackage makes at startup.
        if (packageCache == null) {
            try {
                Signature[] sigs = readSignatures(getSignaturePath(packageName));
                if (sigs != null) {
                    packageCache = PackageCache.create(context, destApkPath, 1);
                    packageCache.setSignatures(sigs);
                } else {
                    packageCache = PackageCache.create(context, destApkPath, 3);
                }
            } catch (Exception e) {
                e.printStackTrace();

                result.resultCode = -9;
                return;
            }
        }

        // When the caller already supplied a PackageInfo, as the update path does, the signatures
        // are not read again here.
        if (packageInfo == null) {
            try {
                packageInfo = packageCache.getPackageInfo(PackageManager.GET_SIGNATURES);
                if (packageInfo.signatures == null || packageInfo.signatures.length == 0) {
                    result.resultCode = -11;
                    return;
                }
            } catch (Throwable e) {
                result.resultCode = -11;
                return;
            }
        }

        if (!writeSignatures(packageInfo, signaturesRoot)) {
            result.resultCode = -10;
        } else {
            try {
                String nativeLibPath;
                // The destination directory is named after the first 32-bit ABI, or CPU_ABI before
                // Lollipop. Files come from whichever listed ABI provides them first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    nativeLibPath = Build.SUPPORTED_32_BIT_ABIS[0];
                } else {
                    nativeLibPath = Build.CPU_ABI;
                }
                final String nativeDestPath = LocalPackageService.getLibraryPathForAbi(packageInfo.packageName, nativeLibPath, true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    extractLibraries(destApkPath, nativeDestPath, Build.SUPPORTED_32_BIT_ABIS);
                } else {
                    String[] supports;
                    // CPU_ABI2 is tried as a fallback when it is not null, so a library missing
                    // for the primary ABI can still be taken from the secondary one.
                    if (Build.CPU_ABI2 != null) {
                        supports = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
                    } else {
                        supports = new String[]{Build.CPU_ABI};
                    }

                    extractLibraries(destApkPath, nativeDestPath, supports);
                }
            } catch (Exception e) {
                result.resultCode = -14;
                return;
            }

            // dexopt the installed apk
            PackageRegistry.optimizeDex(destApkPath);

            // Registration is the last step, so queries never see a package whose files are still
            // being written.
            synchronized (installedPackages) {
                installedPackages.put(packageInfo.packageName, packageCache);
            }
        }
    }

    /**
     * Sets the cache's flags by comparing it with the system-installed package of the same name.
     * Examples: absent from the system gives flags 0 and returns 0; a config entry gives flags 0
     * and returns 0; a signature mismatch gives flags 0 and returns -2; sandbox version 20 against
     * system version 10 gives flags 2 and returns 0; an equal or lower version gives flags 1 and
     * returns -1. A name that is not registered returns -1 and changes nothing.
     */
    public final int updateStatus(String packageName, boolean needSignatureMatch) {
        final PackageCache packageCache;
        synchronized (installedPackages) {
            packageCache = installedPackages.get(packageName);
        }
        if (packageCache != null) {
            // Signatures are requested only when they will be compared, which keeps the default
            // call cheaper.
            PackageInfo packageInfo = packageCache.getPackageInfo(needSignatureMatch ? PackageManager.GET_SIGNATURES : 0);
            try {
                PackageInfo installedPackage = context.getPackageManager().getPackageInfo(packageName,
                        needSignatureMatch ? PackageManager.GET_SIGNATURES : 0);
                if (installedPackage == null) {
                    packageCache.setFlags(0);
                    return 0;
                } else if (hasConfig(packageName)) {
                    packageCache.setFlags(0);
                    return 0;
                } else if (needSignatureMatch && !signaturesMatch(packageInfo.signatures, installedPackage.signatures)) {
                    packageCache.setFlags(0);
                    return -2;
                } else if (packageInfo.versionCode > installedPackage.versionCode) {
                    packageCache.setFlags(2);
                    return 0;
                } else {
                    packageCache.setFlags(1);
                    return -1;
                }
            } catch (PackageManager.NameNotFoundException e) {
                packageCache.setFlags(0);
                return 0;
            } catch (Throwable e) {
                packageCache.setFlags(0);
                return 0;
            }
        }

        return -1;
    }

    /**
     * Sets flags 0 on a registered package, the same value updateStatus uses when the sandbox copy
     * is not preferred. An unknown name is ignored.
     */
    public final void resetPackage(String packageName) {
        synchronized (installedPackages) {
            PackageCache cache = installedPackages.get(packageName);
            if (cache != null) {
                cache.setFlags(0);
            }
        }
    }

    /**
     * Bit 1 of installFlags allows replacing a registered package with a newer version. Bit 2
     * moves the source instead of copying it. Each early rejection returns a distinct negative
     * code: -5 missing, -6 unreadable, -9 unparseable, -4 host package, -13 already installed on
     * the system, -7 already present without bit 1, -15 version not newer, -16 signature mismatch.
     */
    public final InstallResult installApk(String sourcePath, int installFlags) {
        InstallResult installResult = new InstallResult();
        installResult.resultCode = 0;

        // avoid multiple thread install package
        synchronized (lock) {
            String needCleanupPath = null;
            if (TextUtils.isEmpty(sourcePath)) {
                installResult.resultCode = -5;
                return installResult;
            }

            File sourceFile = new File(sourcePath);
            if (!sourceFile.exists()) {
                installResult.resultCode = -5;
                return installResult;
            } else if (!sourceFile.canRead()) {
                installResult.resultCode = -6;
                return installResult;
            }

            PackageInfo packageInfo;
            PackageManager packageManager = context.getPackageManager();
            try {
                // Flags 0 asks only for the basic fields. Signatures are read later, through
                // PackageCache, and only on the update path.
                packageInfo = packageManager.getPackageArchiveInfo(sourcePath, 0);
            } catch (Exception e) {
                installResult.resultCode = -9;
                return installResult;
            }

            if (packageInfo == null) {
                installResult.resultCode = -9;
                return installResult;
            }

            installResult.packageName = packageInfo.packageName;

            if (isHostPackage(packageInfo.packageName)) {
                installResult.resultCode = -4;
                return installResult;
            }

            // A successful system lookup means the package is installed outside the sandbox, so
            // the install is refused. NameNotFoundException is the normal outcome and is
            // swallowed.
            try {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(packageInfo.packageName, 0);
                if (appInfo != null) {
                    // already installed on the system
                    installResult.resultCode = -13;
                    return installResult;
                }
            } catch (Throwable e) {
                // do nothing for now
            }

            final String installApkPath = LocalPackageService.getInstallApkPath(packageInfo.packageName);

            final PackageCache installedPackage;
            synchronized (installedPackages) {
                installedPackage = installedPackages.get(packageInfo.packageName);
            }
            // Example: an installed versionCode of 5 against a new versionCode of 5 is rejected
            // with -15, while 6 proceeds. The new archive must also be signed, and its signatures
            // must match the registered copy in count and order.
            if ((installFlags & 1) != 0 && installedPackage != null) {
                // need update package info
                if (installedPackage.getVersionCode() >= packageInfo.versionCode) {
                    installResult.resultCode = -15;
                    return installResult;
                }

                PackageCache packageCache;
                try {
                    // The update cache is parsed from the source path in mode 3. It is handed to
                    // copyAndInstall, so copyAndInstall does not create its own.
                    packageCache = PackageCache.create(context, sourcePath, 3);
                } catch (Exception e) {
                    installResult.resultCode = -9;
                    return installResult;
                }

                try {
                    packageInfo = packageCache.getPackageInfo(PackageManager.GET_SIGNATURES);
                    if (packageInfo.signatures == null || packageInfo.signatures.length == 0) {
                        installResult.resultCode = -11;
                        return installResult;
                    }
                } catch (Throwable th) {
                    installResult.resultCode = -11;
                    return installResult;
                }

                final PackageInfo localPackage = installedPackage.getPackageInfo(PackageManager.GET_SIGNATURES);

                if (!signaturesMatch(localPackage.signatures, packageInfo.signatures)) {
                    installResult.resultCode = -16;
                    return installResult;
                }

                // install into a separate root first, then move it over the current one
                final String newPackagePath = LocalPackageService.getInstallPackagePath(packageInfo.packageName, true, true);
                // The staging root is cleared first so that leftovers from an earlier failed
                // update cannot mix with the new files.
                NativeUtils.nativeRmDir(newPackagePath);
                // Called only for its side effect with the create flag set; its return value is
                // not used.
                LocalPackageService.getInstallApkNativePath(packageInfo.packageName, true, true);
                final String signaturesPath = LocalPackageService.getInstallApkSignaturesPath(packageInfo.packageName, true, true);
                final String newApkPath = LocalPackageService.getInstallApkPath(packageInfo.packageName, true);
                final String installPackagePath = LocalPackageService.getInstallPackagePath(packageInfo.packageName, true);

                // Both packageInfo and packageCache are passed, so copyAndInstall skips its own
                // parsing and signature reading.
                copyAndInstall(installResult, packageInfo, packageCache,
                        packageInfo.packageName, sourcePath, newApkPath,
                        newPackagePath, signaturesPath, (installFlags & 2) != 0);

                // Only after a successful staged install is the live package directory deleted and
                // the staging directory renamed into its place. On failure the staging directory
                // is queued for removal and the live copy is left alone.
                if (installResult.resultCode == 0) {
                    File newPackageFile = new File(newPackagePath);
                    if (newPackageFile.exists()) {
                        NativeUtils.nativeRmDir(installPackagePath);
                    }
                    newPackageFile.renameTo(new File(installPackagePath));

                    installResult.isReplaced = true;
                } else {
                    needCleanupPath = newPackagePath;
                }
            } else if (installedPackage != null) {
                installResult.resultCode = -7;
                return installResult;
            } else if (new File(installApkPath).exists()) {
                installResult.resultCode = -7;
                return installResult;
            } else {
                String installPkgRoot = LocalPackageService.getInstallPackagePath(packageInfo.packageName, true);
                // Called for its side effect with the create flag set; the returned path is not
                // used.
                LocalPackageService.getInstallApkNativePath(packageInfo.packageName, true);
                String signaturesRoot = LocalPackageService.getInstallApkSignaturesPath(packageInfo.packageName, true);

                copyAndInstall(installResult, null, null,
                        packageInfo.packageName, sourcePath, installApkPath,
                        installPkgRoot, signaturesRoot, (installFlags & 2) != 0);
                if (installResult.resultCode == 0) {
                    installResult.isInstalled = true;
                } else {
                    needCleanupPath = installPkgRoot;
                }
            }

            // Set only when copyAndInstall failed, so partly written install or staging
            // directories are deleted before the method returns.
            if (needCleanupPath != null) {
                NativeUtils.nativeRmDir(needCleanupPath);
            }
        }

        return installResult;
    }

    /**
     * Compares against this app's own package name. A null packageName throws
     * NullPointerException.
     */
    public final boolean isHostPackage(String packageName) {
        return packageName.equals(context.getPackageName());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean hasOnly64BitLibraries(String packageName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        if (!Configuration.NATIVE_64BIT_SUPPORT || (
                Build.SUPPORTED_64_BIT_ABIS == null || Build.SUPPORTED_64_BIT_ABIS.length <= 0
        )) {
            return false;
        }

        String libraryPath32In = LocalPackageService.getLibraryPathForAbi(packageName, Build.SUPPORTED_32_BIT_ABIS[0]);
        String libraryPath64In = LocalPackageService.getLibraryPathForAbi(packageName, Build.SUPPORTED_64_BIT_ABIS[0]);

        return (hasLibraryFiles(libraryPath64In) && !hasLibraryFiles(libraryPath32In));
    }

    /**
     * Returns true only for an existing directory that lists at least one entry. A plain file
     * gives a null listing and returns false.
     */
    private static boolean hasLibraryFiles(String libraryPath) {
        File libraryFile = new File(libraryPath);
        if (!libraryFile.exists()) {
            return false;
        }

        File[] libraryFiles = libraryFile.listFiles();
        if (libraryFiles == null || libraryFiles.length == 0) {
            return false;
        }

        return true;
    }

    // extract libraries for 32 / 64 bit process
    private static void extractLibraries(String srcApkPath, String nativeDestPath, String[] supportAbis) throws Exception {
        ensureDirectory(nativeDestPath);
        ZipFile sourceFile = new ZipFile(srcApkPath);
        try {
            Map<String, Map<String, ZipEntry>> abiGroup = new HashMap<String, Map<String, ZipEntry>>();
            Map<String, ZipEntry> libraries;

            Enumeration<? extends ZipEntry> entries = sourceFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory() || !entry.getName().startsWith("lib/")) {
                    continue;
                }

                String[] parts = entry.getName().split("/");
                if (parts == null || parts.length != 3) {
                    continue;
                }

                libraries = abiGroup.get(parts[1]);
                if (libraries == null) {
                    libraries = new HashMap<String, ZipEntry>();
                    abiGroup.put(parts[1], libraries);
                }

                libraries.put(parts[2], entry);
            }

            // Merges the groups in supportAbis order and keeps the first entry for each file name.
            // For example, with {armeabi-v7a, armeabi} and libfoo.so present in both, the
            // armeabi-v7a copy is used.
            libraries = new HashMap<String, ZipEntry>();

            for (String supportAbi : supportAbis) {
                Map<String, ZipEntry> libEntries = abiGroup.get(supportAbi);
                if (libEntries != null) {
                    for (Map.Entry<String, ZipEntry> libEntry : libEntries.entrySet()) {
                        if (!libraries.containsKey(libEntry.getKey())) {
                            libraries.put(libEntry.getKey(), libEntry.getValue());
                        }
                    }
                }
            }

            for (Map.Entry<String, ZipEntry> entry : libraries.entrySet()) {
                File destFile = new File(nativeDestPath, entry.getKey());

                try {
                    // Each library is written on its own. An IOException for one file is printed
                    // and skipped, so the method can return normally even though some libraries
                    // are missing.
                    FileOutputStream os = new FileOutputStream(destFile);
                    AltPackageManager.copyStream(sourceFile.getInputStream(entry.getValue()), os);
                    os.close();

                    // Readable and executable by everyone, writable only by the owner.
                    destFile.setReadable(true, false);
                    destFile.setWritable(true, true);
                    destFile.setExecutable(true, false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            // The archive is closed even when grouping or copying throws.
            sourceFile.close();
        }
    }

    /**
     * Returns null for an unregistered name. The flags are passed to the cache unchanged.
     */
    public final PackageInfo getPackageInfo(String packageName, int flags) {
        synchronized (installedPackages) {
            PackageCache packageCache = installedPackages.get(packageName);
            if (packageCache != null) {
                return packageCache.getPackageInfo(flags);
            }
        }

        return null;
    }

    /**
     * Names that are not registered are skipped, so the result can be shorter than packageNames. A
     * null or empty set gives an empty list.
     */
    public final List<PackageInfo> getPackageInfos(int flags, Set<String> packageNames) {
        List<PackageInfo> packageInfos = new ArrayList<PackageInfo>();
        if (packageNames == null || packageNames.size() <= 0) {
            return packageInfos;
        }

        synchronized (installedPackages) {
            for (String packageName : packageNames) {
                PackageCache packageCache = installedPackages.get(packageName);
                if (packageCache != null) {
                    packageInfos.add(packageCache.getPackageInfo(flags));
                }
            }
        }

        return packageInfos;
    }

    /**
     * Returns null for an unregistered name, otherwise the cache's ApplicationInfo for the given
     * flags.
     */
    public final ApplicationInfo getApplicationInfo(String packageName, int flags) {
        synchronized (installedPackages) {
            PackageCache packageCache = installedPackages.get(packageName);
            if (packageCache != null) {
                return packageCache.getApplicationInfo(flags);
            }
        }

        return null;
    }

    public final List<ApplicationInfo> getApplicationInfos(int flags, Set<String> packageNames) {
        List<ApplicationInfo> applicationInfos = new ArrayList<ApplicationInfo>();
        if (packageNames == null || packageNames.size() <= 0) {
            return applicationInfos;
        }

        synchronized (installedPackages) {
            for (String packageName : packageNames) {
                PackageCache packageCache = installedPackages.get(packageName);
                if (packageCache != null) {
                    applicationInfos.add(packageCache.getApplicationInfo(flags));
                }
            }
        }

        return applicationInfos;
    }

    /**
     * Null is returned when either the package is not registered or the component object is not
     * found in it.
     */
    public final ActivityInfo getActivityInfo(ComponentName component, int flags) {
        synchronized (installedPackages) {
            PackageCache packageCache = installedPackages.get(component.getPackageName());
            if (packageCache != null) {
                Object activityObject = packageCache.getActivityObject(component);
                if (activityObject != null) {
                    return packageCache.getActivityInfo(activityObject, flags);
                }
            }
        }

        return null;
    }

    /**
     * Same lookup as getActivityInfo but over receiver objects. Receivers are reported as
     * ActivityInfo.
     */
    public final ActivityInfo getReceiverInfo(ComponentName component, int flags) {
        synchronized (installedPackages) {
            PackageCache packageCache = installedPackages.get(component.getPackageName());
            if (packageCache != null) {
                Object receiverObject = packageCache.getReceiverObject(component);
                if (receiverObject != null) {
                    return packageCache.getReceiverInfo(receiverObject, flags);
                }
            }
        }

        return null;
    }

    /**
     * Null is returned when either the package is not registered or the service object is not
     * found in it.
     */
    public final ServiceInfo getServiceInfo(ComponentName component, int flags) {
        synchronized (installedPackages) {
            PackageCache packageCache = installedPackages.get(component.getPackageName());
            if (packageCache != null) {
                Object serviceObject = packageCache.getServiceObject(component);
                if (serviceObject != null) {
                    return packageCache.getServiceInfo(serviceObject, flags);
                }
            }
        }

        return null;
    }

    /**
     * Null is returned when either the package is not registered or the provider object is not
     * found in it.
     */
    public final ProviderInfo getProviderInfo(ComponentName component, int flags) {
        synchronized (installedPackages) {
            PackageCache packageCache = installedPackages.get(component.getPackageName());
            if (packageCache != null) {
                Object providerObject = packageCache.getProviderObject(component);
                if (providerObject != null) {
                    return packageCache.getProviderInfo(providerObject, flags);
                }
            }
        }

        return null;
    }

    /**
     * Returns the first provider whose authority equals the given one, going through packageNames
     * in its own iteration order. If two packages declare the same authority, that order decides
     * which one wins.
     */
    public final ProviderInfo resolveProvider(String authority, int flags, Set<String> packageNames) {
        if (packageNames == null || packageNames.size() <= 0) {
            return null;
        }

        synchronized (installedPackages) {
            for (String packageName : packageNames) {
                PackageCache packageCache = installedPackages.get(packageName);
                if (packageCache != null) {
                    for (ProviderInfo providerInfo : packageCache.getProviderInfos()) {
                        if (TextUtils.equals(providerInfo.authority, authority)) {
                            // The component object is looked up again by package and class name so
                            // that flag-dependent info comes from getProviderInfo.
                            Object providerObject = packageCache.getProviderObject(new ComponentName(
                                    providerInfo.packageName, providerInfo.name));
                            return packageCache.getProviderInfo(providerObject, flags);
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * A component set on the intent, or on its selector when there is none and the API is 15 or
     * newer, is looked up directly. Otherwise a package named on the intent limits matching to
     * that package, and with no package every package in packageNames is matched. Results are
     * sorted with RESOLVE_PRIORITY_COMPARATOR.
     */
    public final List<ResolveInfo> queryServices(Intent intent, int flags, Set<String> packageNames) {
        List<ResolveInfo> resolveInfos = new ArrayList<ResolveInfo>(1);
        if (packageNames == null || packageNames.size() == 0) {
            return resolveInfos;
        }

        ComponentName component = intent.getComponent();
        if (component == null && Build.VERSION.SDK_INT >= 15) {
            if (intent.getSelector() != null) {
                // The intent itself is swapped for the selector, so the later getPackage call
                // reads the selector's package, not the outer intent's.
                intent = intent.getSelector();
                component = intent.getComponent();
            }
        }

        synchronized (installedPackages) {
            if (component != null && component.getPackageName() != null) {
                if (packageNames.contains(component.getPackageName())) {
                    PackageCache packageCache = installedPackages.get(component.getPackageName());
                    if (packageCache != null) {
                        // This calls back into getServiceInfo, which locks installedPackages
                        // again. Java monitors are re-entrant, so the thread does not block on its
                        // own lock.
                        ServiceInfo aInfo = getServiceInfo(component, flags);
                        if (aInfo != null) {
                            ResolveInfo rInfo = new ResolveInfo();
                            rInfo.serviceInfo = aInfo;
                            resolveInfos.add(rInfo);
                        }
                    }
                }
            } else {
                String specificPackage = intent.getPackage();
                if (specificPackage != null) {
                    if (packageNames.contains(specificPackage)) {
                        PackageCache packageCache = installedPackages.get(specificPackage);
                        if (packageCache != null) {
                            ComponentResolver.resolveServices(context, packageCache, intent, flags, resolveInfos);
                        }
                    }
                } else {
                    for (String packageName : packageNames) {
                        PackageCache packageCache = installedPackages.get(packageName);
                        if (packageCache != null) {
                            ComponentResolver.resolveServices(context, packageCache, intent, flags, resolveInfos);
                        }
                    }
                }
            }
        }

        Collections.sort(resolveInfos, RESOLVE_PRIORITY_COMPARATOR);

        return resolveInfos;
    }

    /**
     * Same resolution order as queryServices, but matching providers and filling providerInfo.
     */
    @TargetApi(19)
    public final List<ResolveInfo> queryProviders(Intent intent, int flags, Set<String> packageNames) {
        List<ResolveInfo> resolveInfos = new ArrayList<ResolveInfo>(1);
        if (packageNames == null || packageNames.size() == 0) {
            return resolveInfos;
        }

        ComponentName component = intent.getComponent();
        if (component == null && Build.VERSION.SDK_INT >= 15) {
            if (intent.getSelector() != null) {
                intent = intent.getSelector();
                component = intent.getComponent();
            }
        }

        synchronized (installedPackages) {
            if (component != null && component.getPackageName() != null) {
                if (packageNames.contains(component.getPackageName())) {
                    PackageCache packageCache = installedPackages.get(component.getPackageName());
                    if (packageCache != null) {
                        ProviderInfo aInfo = getProviderInfo(component, flags);
                        if (aInfo != null) {
                            ResolveInfo rInfo = new ResolveInfo();
                            rInfo.providerInfo = aInfo;
                            resolveInfos.add(rInfo);
                        }
                    }
                }
            } else {
                String specificPackage = intent.getPackage();
                if (specificPackage != null) {
                    if (packageNames.contains(specificPackage)) {
                        PackageCache packageCache = installedPackages.get(specificPackage);
                        if (packageCache != null) {
                            ComponentResolver.resolveProviders(context, packageCache, intent, flags, resolveInfos);
                        }
                    }
                } else {
                    for (String packageName : packageNames) {
                        PackageCache packageCache = installedPackages.get(packageName);
                        if (packageCache != null) {
                            ComponentResolver.resolveProviders(context, packageCache, intent, flags, resolveInfos);
                        }
                    }
                }
            }
        }

        Collections.sort(resolveInfos, RESOLVE_PRIORITY_COMPARATOR);

        return resolveInfos;
    }

    /**
     * Same resolution order as queryServices, but matching activities and filling activityInfo.
     */
    public final List<ResolveInfo> queryActivities(Intent intent, int flags, Set<String> packageNames) {
        List<ResolveInfo> resolveInfos = new ArrayList<ResolveInfo>(1);
        if (packageNames == null || packageNames.size() == 0) {
            return resolveInfos;
        }

        ComponentName component = intent.getComponent();
        if (component == null && Build.VERSION.SDK_INT >= 15) {
            if (intent.getSelector() != null) {
                intent = intent.getSelector();
                component = intent.getComponent();
            }
        }

        synchronized (installedPackages) {
            if (component != null && component.getPackageName() != null) {
                if (packageNames.contains(component.getPackageName())) {
                    PackageCache packageCache = installedPackages.get(component.getPackageName());
                    if (packageCache != null) {
                        ActivityInfo aInfo = getActivityInfo(component, flags);
                        if (aInfo != null) {
                            ResolveInfo rInfo = new ResolveInfo();
                            rInfo.activityInfo = aInfo;
                            resolveInfos.add(rInfo);
                        }
                    }
                }
            } else {
                String specificPackage = intent.getPackage();
                if (specificPackage != null) {
                    if (packageNames.contains(specificPackage)) {
                        PackageCache packageCache = installedPackages.get(specificPackage);
                        if (packageCache != null) {
                            ComponentResolver.resolveActivities(context, packageCache, intent, flags, resolveInfos);
                        }
                    }
                } else {
                    for (String packageName : packageNames) {
                        PackageCache packageCache = installedPackages.get(packageName);
                        if (packageCache != null) {
                            ComponentResolver.resolveActivities(context, packageCache, intent, flags, resolveInfos);
                        }
                    }
                }
            }
        }

        Collections.sort(resolveInfos, RESOLVE_PRIORITY_COMPARATOR);

        return resolveInfos;
    }

    /**
     * Same resolution order as queryServices, but receiver results are stored in activityInfo, the
     * field ResolveInfo uses for receivers.
     */
    public final List<ResolveInfo> queryReceivers(Intent intent, int flags, Set<String> packageNames) {
        List<ResolveInfo> resolveInfos = new ArrayList<ResolveInfo>(1);
        if (packageNames == null || packageNames.size() == 0) {
            return resolveInfos;
        }

        ComponentName component = intent.getComponent();
        if (component == null && Build.VERSION.SDK_INT >= 15) {
            if (intent.getSelector() != null) {
                intent = intent.getSelector();
                component = intent.getComponent();
            }
        }

        synchronized (installedPackages) {
            if (component != null && component.getPackageName() != null) {
                if (packageNames.contains(component.getPackageName())) {
                    PackageCache packageCache = installedPackages.get(component.getPackageName());
                    if (packageCache != null) {
                        ActivityInfo aInfo = getReceiverInfo(component, flags);
                        if (aInfo != null) {
                            ResolveInfo rInfo = new ResolveInfo();
                            rInfo.activityInfo = aInfo;
                            resolveInfos.add(rInfo);
                        }
                    }
                }
            } else {
                String specificPackage = intent.getPackage();
                if (specificPackage != null) {
                    if (packageNames.contains(specificPackage)) {
                        PackageCache packageCache = installedPackages.get(specificPackage);
                        if (packageCache != null) {
                            ComponentResolver.resolveReceivers(context, packageCache, intent, flags, resolveInfos);
                        }
                    }
                } else {
                    for (String packageName : packageNames) {
                        PackageCache packageCache = installedPackages.get(packageName);
                        if (packageCache != null) {
                            ComponentResolver.resolveReceivers(context, packageCache, intent, flags, resolveInfos);
                        }
                    }
                }
            }
        }

        Collections.sort(resolveInfos, RESOLVE_PRIORITY_COMPARATOR);

        return resolveInfos;
    }

    /**
     * Collects every permission group of every registered package in packageNames. packageNames
     * must not be null, since the for-each would throw.
     */
    public final List<PermissionGroupInfo> getPermissionGroups(Collection<String> packageNames) {
        List<PermissionGroupInfo> permissionGroups = new ArrayList<PermissionGroupInfo>();

        synchronized (installedPackages) {
            for (String packageName : packageNames) {
                PackageCache packageCache = installedPackages.get(packageName);
                if (packageCache != null) {
                    permissionGroups.addAll(packageCache.getPermissionGroupMap().values());
                }
            }
        }

        return permissionGroups;
    }

    /**
     * Returns the first group with this name in packageNames' iteration order, or null when none
     * of them declares it.
     */
    public final PermissionGroupInfo getPermissionGroup(Collection<String> packageNames, String groupName) {
        synchronized (installedPackages) {
            for (String packageName : packageNames) {
                PackageCache packageCache = installedPackages.get(packageName);
                if (packageCache != null) {
                    PermissionGroupInfo groupInfo = packageCache.getPermissionGroupMap().get(groupName);
                    if (groupInfo != null) {
                        return groupInfo;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Group names are compared with TextUtils.equals, so a null groupName matches permissions that
     * have no group.
     */
    public final List<PermissionInfo> getPermissionsInGroup(Collection<String> packageNames, String groupName) {
        List<PermissionInfo> permissions = new ArrayList<PermissionInfo>();

        synchronized (installedPackages) {
            for (String packageName : packageNames) {
                PackageCache packageCache = installedPackages.get(packageName);
                if (packageCache != null) {
                    for (PermissionInfo permissionInfo : packageCache.getPermissionMap().values()) {
                        if (TextUtils.equals(permissionInfo.group, groupName)) {
                            permissions.add(permissionInfo);
                        }
                    }
                }
            }
        }

        return permissions;
    }

    /**
     * Returns the first permission with this name in packageNames' iteration order, or null.
     */
    public final PermissionInfo getPermissionInfo(Collection<String> packageNames, String permName) {
        synchronized (installedPackages) {
            for (String packageName : packageNames) {
                PackageCache packageCache = installedPackages.get(packageName);
                if (packageCache != null) {
                    PermissionInfo permInfo = packageCache.getPermissionMap().get(permName);
                    if (permInfo != null) {
                        return permInfo;
                    }
                }
            }
        }

        return null;
    }

    /**
     * A package is included when its permission map has at least one of the given names. An empty
     * permissions array matches nothing.
     */
    public final List<PackageInfo> getPackagesWithPermissions(Collection<String> packageNames, String[] permissions, int flags) {
        List<PackageInfo> packages = new ArrayList<PackageInfo>();

        synchronized (installedPackages) {
            for (String packageName : packageNames) {
                PackageCache packageCache = installedPackages.get(packageName);
                if (packageCache != null) {
                    Map<String, PermissionInfo> permissionInfoMap = packageCache.getPermissionMap();
                    boolean hasPermission = false;
                    for (String permission : permissions) {
                        if (permissionInfoMap.containsKey(permission)) {
                            hasPermission = true;
                            break;
                        }
                    }

                    if (hasPermission) {
                        packages.add(packageCache.getPackageInfo(flags));
                    }
                }
            }
        }

        return packages;
    }

    /**
     * An empty or null processName turns off the process filter. Otherwise only providers whose
     * processName equals it are returned.
     */
    public final List<ProviderInfo> getProviders(String processName, int flags, Set<String> packageNames) {
        List<ProviderInfo> providers = new ArrayList<ProviderInfo>();
        if (packageNames == null || packageNames.size() == 0) {
            return providers;
        }

        synchronized (installedPackages) {
            for (String packageName : packageNames) {
                PackageCache packageCache = installedPackages.get(packageName);
                if (packageCache != null) {
                    for (ProviderInfo providerInfo : packageCache.getProviderInfos()) {
                        if (!TextUtils.isEmpty(processName)) {
                            if (!TextUtils.equals(processName, providerInfo.processName)) {
                                continue;
                            }
                        }

                        Object providerObject = packageCache.getProviderObject(new ComponentName(
                                providerInfo.packageName, providerInfo.name));
                        ProviderInfo pInfo = packageCache.getProviderInfo(providerObject, flags);
                        providers.add(pInfo);
                    }
                }
            }
        }

        return providers;
    }

    /**
     * Replaces the package's allowed set in place and then persists it. A null packageSet still
     * leaves an empty set under the key, so hasConfig becomes true and isComponentAllowed rejects
     * every component of that package.
     */
    public final void setPackageConfig(String packageName, String[] packageSet) {
        synchronized (packageSets) {
            Set<String> currentPackageSet = packageSets.get(packageName);
            if (currentPackageSet == null) {
                currentPackageSet = new HashSet<String>();
                packageSets.put(packageName, currentPackageSet);
            } else {
                currentPackageSet.clear();
            }

            if (packageSet != null) {
                for (String componentName : packageSet) {
                    currentPackageSet.add(componentName);
                }
            }
        }

        // Called after the lock is released. saveConfig takes the lock again to take a consistent
        // snapshot.
        saveConfig();
    }

    /**
     * Returns a copy, so a caller changing it does not change the stored set. An unknown package
     * gives an empty set.
     */
    public final Set<String> getPackageConfig(String packageName) {
        final Set<String> resultSet = new HashSet<String>();

        synchronized (packageSets) {
            Set<String> currentPackageSet = packageSets.get(packageName);
            if (currentPackageSet != null && currentPackageSet.size() > 0) {
                for (String componentName : currentPackageSet) {
                    resultSet.add(componentName);
                }
            }
        }

        return resultSet;
    }

    /**
     * Reports whether a key exists, even when its set is empty.
     */
    public final boolean hasConfig(String packageName) {
        boolean contains;
        synchronized (packageSets) {
            contains = packageSets.containsKey(packageName);
        }
        return contains;
    }

    /**
     * A package with no config entry allows all components. Once an entry exists, only the listed
     * names are allowed.
     */
    public final boolean isComponentAllowed(String packageName, String componentName) {
        synchronized (packageSets) {
            Set<String> currentPackageSet = packageSets.get(packageName);
            if (currentPackageSet == null) {
                return true;
            }

            return currentPackageSet.contains(componentName);
        }
    }

    /**
     * True only when updateStatus last set flags 2, the case where the sandbox copy has the higher
     * versionCode.
     */
    public final boolean isPackageReady(String packageName) {
        synchronized (installedPackages) {
            PackageCache packageCache = installedPackages.get(packageName);
            if (packageCache != null) {
                return packageCache.getFlags() == 2;
            }
        }

        return false;
    }

    public final boolean hasPackage(String packageName) {
        synchronized (installedPackages) {
            return installedPackages.containsKey(packageName);
        }
    }

    /**
     * Returns the packages whose flags are 1, the value updateStatus sets when the system copy's
     * version is equal or higher.
     */
    public final Set<String> getEnabledPackages() {
        Set<String> packages = new HashSet<String>();
        synchronized (installedPackages) {
            for (PackageCache cache : installedPackages.values()) {
                if (1 == cache.getFlags()) {
                    packages.add(cache.getPackageName());
                }
            }
        }

        return packages;
    }

    /**
     * A copy is returned so that callers can iterate over it without holding the registry lock.
     */
    public final Set<String> getPackageNames() {
        synchronized (installedPackages) {
            return new HashSet<String>(installedPackages.keySet());
        }
    }

    /**
     * Returns the live cache object, not a copy, so changes made through it affect the registry.
     */
    public final PackageCache getPackage(String packageName) {
        synchronized (installedPackages) {
            return installedPackages.get(packageName);
        }
    }

    /**
     * Writes the given signatures under the cache signature path, where copyAndInstall later looks
     * for them. A null sigs array throws NullPointerException.
     */
    public final boolean saveSignatureArray(String packageName, Signature[] sigs) {
        final String storePath = getSignaturePath(packageName);
        final PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.signatures = new Signature[sigs.length];
        for (int i = 0; i < sigs.length; i++) {
            packageInfo.signatures[i] = sigs[i];
        }
        return writeSignatures(packageInfo, storePath);
    }

    /**
     * Stores the signatures of the system-installed package of this name. A lookup failure,
     * including a missing package, is printed and returns false.
     */
    public final boolean saveInstalledSignatures(String packageName) {
        final PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return writeSignatures(packageInfo, getSignaturePath(packageName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes any config entry and saves only if one existed. It then unregisters the package and
     * deletes its install directory. It returns true only when the package was registered,
     * although a config entry is removed either way.
     */
    public final boolean uninstallPackage(String packageName) {
        boolean configDeleted;
        synchronized (packageSets) {
            configDeleted = packageSets.remove(packageName) != null;
        }
        if (configDeleted) {
            saveConfig();
        }

        synchronized (installedPackages) {
            PackageCache packageCache = installedPackages.remove(packageName);
            if (packageCache != null) {
                // clean up
                NativeUtils.nativeRmDir(LocalPackageService.getInstallPackagePath(packageName, true));

                return true;
            }
        }

        return false;
    }

    /**
     * For each new package, clears and re-extracts its 32-bit and, where present, 64-bit libraries
     * from publicSourceDir, and marks the package as using custom libraries for every user. It
     * then queues dex optimization: 32-bit packages on one background thread and packages with
     * only 64-bit libraries through SandboxPackageProvider. Every name in newPackageSet must be in
     * appInfoMap. It always returns true.
     */
    public final boolean prepareLibraries(SparseArray<Map<String, AltPackage>> rootByUser, Map<String, ApplicationInfo> appInfoMap, Set<String> newPackageSet) {
        final List<String> optimizeApks = new ArrayList<String>();
        final Map<String, String> optimizeApks64bits = new HashMap<String, String>();

        for (String packageName : newPackageSet) {
            final ApplicationInfo appInfo = appInfoMap.get(packageName);
            // copy the package's native libraries into the sandbox library folders
            try {
                String srcLibBase;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    srcLibBase = Build.SUPPORTED_32_BIT_ABIS[0];
                } else {
                    srcLibBase = Build.CPU_ABI;
                }

                final String nativeDestPath = LocalPackageService.getLibraryPathForAbi(packageName, srcLibBase, true);
                // The old 32-bit directory is removed first so that libraries dropped from a newer
                // APK do not linger.
                NativeUtils.nativeRmDir(nativeDestPath);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    extractLibraries(appInfo.publicSourceDir, nativeDestPath, Build.SUPPORTED_32_BIT_ABIS);
                } else {
                    String[] supportAbis;
                    if (Build.CPU_ABI2 != null) {
                        supportAbis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
                    } else {
                        supportAbis = new String[]{Build.CPU_ABI};
                    }
                    extractLibraries(appInfo.publicSourceDir, nativeDestPath, supportAbis);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0) {
                        final String nativeDestPath64 = LocalPackageService.getLibraryPathForAbi(packageName, Build.SUPPORTED_64_BIT_ABIS[0], true);
                        NativeUtils.nativeRmDir(nativeDestPath64);
                        extractLibraries(appInfo.publicSourceDir, nativeDestPath64, Build.SUPPORTED_64_BIT_ABIS);
                    }
                }
            } catch (Exception e) {
                // ignore
            }

            // a package that ships only 64-bit libraries is optimized separately
            final String appPackageName = appInfo.packageName;
            boolean is64 = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Configuration.NATIVE_64BIT_SUPPORT) {
                if (Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0) {
                    String libraryPath32In = LocalPackageService.getLibraryPathForAbi(appPackageName, Build.SUPPORTED_32_BIT_ABIS[0]);
                    String libraryPath64In = LocalPackageService.getLibraryPathForAbi(appPackageName, Build.SUPPORTED_64_BIT_ABIS[0]);

                    // Same test as hasOnly64BitLibraries, applied to the directories that were
                    // just extracted.
                    is64 = (hasLibraryFiles(libraryPath64In) && !hasLibraryFiles(libraryPath32In));
                }
            }

            // mark package as using custom libraries for every user
            for (int i = 0; i < rootByUser.size(); i++) {
                AltPackage altPackage = rootByUser.valueAt(i).get(packageName);
                if (altPackage != null) {
                    altPackage.customLibraries = true;
                }
            }

            if (is64 && Configuration.NATIVE_64BIT_SUPPORT) {
                optimizeApks64bits.put(appInfo.packageName, appInfo.publicSourceDir);

                continue;
            } else {
                optimizeApks.add(appInfo.publicSourceDir);
            }
        }

        // All 32-bit sources go into one task. The thread is started even when the list is empty.
        String[] sourcePaths = optimizeApks.toArray(new String[0]);

        // run native dex optimize for 32-bit packages
        new Thread(new DexOptimizeTask(sourcePaths)).start();

        // run 64-bits dex optimize
        int dexOptCount = 0;
        if (optimizeApks64bits.size() > 0) {
            // Two parallel arrays keep index i of the package names matched to index i of the
            // source paths, as filled by the loop below.
            String[] packageNames = new String[optimizeApks64bits.size()];
            String[] sourceDexPaths = new String[optimizeApks64bits.size()];
            for (Map.Entry<String, String> entry : optimizeApks64bits.entrySet()) {
                packageNames[dexOptCount] = entry.getKey();
                sourceDexPaths[dexOptCount++] = entry.getValue();
            }

            SandboxPackageProvider.optimizePackages(context, sourceDexPaths, packageNames);
        }

        return true;
    }

}
