package com.melvabex.sandbox.s.service;

import android.content.BroadcastReceiver;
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
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.SparseArray;

import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.activity.LocalPackageService;
import com.melvabex.sandbox.c.client.AltCapabilities;
import com.melvabex.sandbox.c.client.IAltClient;
import com.melvabex.sandbox.hook.PackageRegistry;
import com.melvabex.sandbox.s.packageinstaller.PackageInstallInfo;
import com.melvabex.sandbox.s.packageinstaller.PackageInstallerService;
import com.melvabex.sandbox.s.parser.AltPackageParserCache;
import com.melvabex.sandbox.s.parser.AltPackageParserCacheManager;
import com.melvabex.sandbox.s.parser.AltReceiverInfoCache;
import com.melvabex.sandbox.utilities.IntentMaker;
import com.melvabex.sandbox.utilities.MyUtils;
import com.melvabex.sandbox.utilities.PackageManagerWrapper;
import com.melvabex.sandbox.utilities.SharedPreferencesHelper;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Server side of the sandbox package manager. The APKs and their parsed data live in
 * PackageRegistry (one copy for all users); which user has which package, and that user's
 * settings for it, are AltPackage entries kept here and saved to packages.ini.
 */
public class AltPackageManager extends IAltPackageManager.Stub {
    private static final int DATA_VERSION = 1;
    private static final String DATA_FILE_NAME = "packages.ini";

    final Context context;
    final AltActivityManager activityManager;
    private final PackageRegistry registry;
    private final AltPackageParserCacheManager parserCacheManager;
    /** Keyed by user, then package name; guarded by itself. */
    private final SparseArray<Map<String, AltPackage>> packagesByUser = new SparseArray<>();
    private final SparseArray<AltUser> users = new SparseArray<>();
    private final List<AltPackageObserver> observers = new CopyOnWriteArrayList<>();
    private int packageVersion = 1;
    private Handler handler;

    public AltPackageManager(Context context, AltActivityManager activityManager) {
        this.context = context;
        this.activityManager = activityManager;
        registry = PackageRegistry.getInstance(context);
        parserCacheManager = new AltPackageParserCacheManager(new PackageManagerWrapper(context), context, registry);
        loadUserPackageData();
    }

    /** Starts the installer service, the saving handler and the clean-up of the rubbish trees. */
    public void systemReady(Looper looper) {
        handler = new InnerHandler(this, looper);
        PackageInstallerService.getInstance(context, this);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                handler.sendEmptyMessage(1);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), null, handler);
        new ResetDataRunnable().start();
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    // ---- install / uninstall ----

    /**
     * With apkPath, installs that APK (flags go to PackageRegistry.installApk: 1 allows an update,
     * 2 moves the file); without it, clones the device's installed packageName. Returns 0 or the
     * registry's negative code (-7 / -15 only when the user already has the package).
     */
    public int installPackage(int userId, String packageName, String apkPath, int flags) {
        if (apkPath == null) {
            return clonePackage(userId, packageName);
        }
        PackageRegistry.InstallResult result = registry.installApk(apkPath, flags);
        // Already in the sandbox (-7), or there at this version or newer (-15): a user who lacks
        // it gets that copy.
        if ((result.resultCode == -7 || result.resultCode == -15) && !isPluginPackage(userId, result.packageName)
                && registry.hasPackage(result.packageName)) {
            result.resultCode = 0;
        }
        if (result.resultCode != 0) {
            return result.resultCode;
        }
        String pkg = result.packageName;
        parserCacheManager.getPackageCacheMap(AltPackageParserCacheManager.TYPE_MERGE, null, null, null);
        parserCacheManager.onPluginPackageChanged(pkg);
        if (result.isReplaced) {
            synchronized (packagesByUser) {
                for (int i = 0; i < packagesByUser.size(); i++) {
                    AltPackage altPackage = packagesByUser.valueAt(i).get(pkg);
                    if (altPackage != null) {
                        altPackage.installTime = System.currentTimeMillis();
                    }
                }
            }
            activityManager.handlePackageUpdate(-1, pkg);
        }
        if (!isPluginPackage(userId, pkg)) {
            addPackage(userId, pkg, true);
        }
        packageChanged();
        for (AltPackageObserver observer : observers) {
            observer.onPluginPackageAdded(userId, pkg, result.isReplaced);
        }
        return 0;
    }

    private int clonePackage(int userId, String packageName) {
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return -5;
        }
        if (isPluginPackage(userId, packageName)) {
            return -7;
        }
        addPackage(userId, packageName, false);
        Map<String, ApplicationInfo> appInfos = new HashMap<>();
        appInfos.put(packageName, appInfo);
        Set<String> names = new HashSet<>();
        names.add(packageName);
        synchronized (packagesByUser) {
            registry.prepareLibraries(packagesByUser, appInfos, names);
        }
        packageChanged();
        for (AltPackageObserver observer : observers) {
            observer.onVirtualPackageAdded(userId, packageName);
        }
        return 0;
    }

    private void addPackage(int userId, String packageName, boolean isPlugin) {
        AltPackage altPackage = new AltPackage();
        altPackage.packageName = packageName;
        altPackage.installTime = System.currentTimeMillis();
        altPackage.isPlugin = isPlugin;
        altPackage.stopped = true;
        AltPackageParserCache cache = parserCacheManager.getPackageCacheMap(
                AltPackageParserCacheManager.TYPE_MERGE, null, null, null).get(packageName);
        if (cache != null) {
            altPackage.disableStaticComponents.addAll(cache.disableStaticComponents);
        }
        synchronized (packagesByUser) {
            userPackages(userId).put(packageName, altPackage);
        }
    }

    /** Removes the package and its data for userId; the APK goes once no user has it. 0 = success. */
    public int uninstallPackage(int userId, String packageName) {
        AltPackage removed;
        boolean usedElsewhere = false;
        synchronized (packagesByUser) {
            removed = userPackages(userId).remove(packageName);
            for (int i = 0; i < packagesByUser.size(); i++) {
                usedElsewhere |= packagesByUser.valueAt(i).containsKey(packageName);
            }
        }
        if (removed == null) {
            return -1;
        }
        activityManager.forceStopPackage(userId, packageName);
        new ResetNativeRunnable(new File(LocalPackageService.getRootDataPath(userId, packageName, false)),
                new File(LocalPackageService.getPackageDePath(userId, packageName, false)),
                new File(LocalPackageService.getExternalStorageRootDataAppPath(userId, packageName))).start();
        if (removed.isPlugin && !usedElsewhere) {
            registry.uninstallPackage(packageName);
            parserCacheManager.getPackageCacheMap(AltPackageParserCacheManager.TYPE_MERGE, null, null, null);
            parserCacheManager.onPluginPackageChanged(packageName);
        }
        packageChanged();
        for (AltPackageObserver observer : observers) {
            if (removed.isPlugin) {
                observer.onPluginPackageRemoved(userId, packageName, false);
            } else {
                observer.onVirtualPackageRemoved(userId, packageName);
            }
        }
        return 0;
    }

    /** Installs info.apkPath for info.vuid and reports the PackageManager result code to info.observer2. */
    @Override
    public void installPackageFromPm(PackageInstallInfo info) {
        int code = installPackage(info.vuid, null, info.apkPath, 1);
        if (code == 0) {
            info.packageName = context.getPackageManager().getPackageArchiveInfo(info.apkPath, 0).packageName;
        }
        info.resultCode = PackageInstallerService.InstallEventNotifier.translateResultCode(code);
        notifyMarketPluginInstallResult(info);
        if (info.observer2 != null) {
            try {
                info.observer2.onPackageInstalled(info.packageName, info.resultCode, null, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void notifyMarketPluginPackageInstalling(PackageInstallInfo info) {
        installPackageFromPm(info);
    }

    /** The package about to be replaced is stopped first. */
    public void notifyMarketPluginInstallStarted(PackageInstallInfo info) {
        if (isPluginPackage(info.vuid, info.packageName)) {
            activityManager.forceStopPackage(info.vuid, info.packageName);
        }
    }

    /** On success (INSTALL_SUCCEEDED) the installing app is recorded as the package's installer. */
    public void notifyMarketPluginInstallResult(PackageInstallInfo info) {
        AltPackage altPackage = getPackage(info.vuid, info.packageName);
        if (info.resultCode == PackageManager.INSTALL_SUCCEEDED && altPackage != null) {
            altPackage.installer = info.installer;
            packageChanged();
        }
    }

    @Override
    public void deletePackage(int vuid, String packageName, IPackageDeleteObserver observer, IPackageDeleteObserver2 observer2) {
        int code = uninstallPackage(vuid, packageName) == 0 ? PackageManager.DELETE_SUCCEEDED : PackageManager.DELETE_FAILED_INTERNAL_ERROR;
        try {
            if (observer != null) {
                observer.packageDeleted(packageName, code);
            }
            if (observer2 != null) {
                observer2.onPackageDeleted(packageName, code, null);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int clearApplicationUserData(int vuid, String packageName) {
        if (!isPluginPackage(vuid, packageName)) {
            return -1;
        }
        activityManager.forceStopPackage(vuid, packageName);
        new ResetNativeRunnable(new File(LocalPackageService.getRootDataPath(vuid, packageName, false)),
                new File(LocalPackageService.getPackageDePath(vuid, packageName, false)),
                new File(LocalPackageService.getExternalStorageRootDataAppPath(vuid, packageName))).start();
        return 0;
    }

    @Override
    public int deleteApplicationCacheFiles(int vuid, String packageName) {
        if (!isPluginPackage(vuid, packageName)) {
            return -1;
        }
        NativeUtils.nativeRmDir(LocalPackageService.getRootDataPath(vuid, packageName) + "cache");
        NativeUtils.nativeRmDir(LocalPackageService.getExternalStorageRootDataAppPath(vuid, packageName) + "cache");
        return 0;
    }

    @Override
    public void getPackageSizeInfo(final int vuid, final String packageName, final IPackageStatsObserver observer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    observer.onGetStatsCompleted(new PackageSizeCalculator(AltPackageManager.this, vuid, packageName, observer).getPackageStats(), true);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // ---- per-user package table ----

    private Map<String, AltPackage> userPackages(int userId) {
        Map<String, AltPackage> map = packagesByUser.get(userId);
        if (map == null) {
            map = new HashMap<>();
            packagesByUser.put(userId, map);
        }
        return map;
    }

    private AltPackage getPackage(int userId, String packageName) {
        synchronized (packagesByUser) {
            Map<String, AltPackage> map = packagesByUser.get(userId);
            return map != null ? map.get(packageName) : null;
        }
    }

    /** Bumps the version clients compare against and schedules a save. */
    private void packageChanged() {
        synchronized (packagesByUser) {
            packageVersion++;
        }
        if (handler != null) {
            handler.sendEmptyMessage(0);
        } else {
            saveUserPackageData();
        }
    }

    /** Plugin (APK-installed) packages of the user, the set PackageRegistry looks in. */
    private Set<String> pluginNames(int userId) {
        Set<String> names = new HashSet<>();
        synchronized (packagesByUser) {
            Map<String, AltPackage> map = packagesByUser.get(userId);
            if (map != null) {
                for (AltPackage altPackage : map.values()) {
                    if (altPackage.isPlugin) {
                        names.add(altPackage.packageName);
                    }
                }
            }
        }
        return names;
    }

    /** Layout: version, user count, then per user its id, package count and writePackage entries. */
    void saveUserPackageData() {
        Parcel parcel = Parcel.obtain();
        try {
            synchronized (packagesByUser) {
                parcel.writeInt(DATA_VERSION);
                parcel.writeInt(packagesByUser.size());
                for (int i = 0; i < packagesByUser.size(); i++) {
                    parcel.writeInt(packagesByUser.keyAt(i));
                    parcel.writeInt(packagesByUser.valueAt(i).size());
                    for (AltPackage altPackage : packagesByUser.valueAt(i).values()) {
                        AltPackage.writePackage(altPackage, parcel);
                    }
                }
            }
            MyUtils.writeToFile(LocalPackageService.getConfigPath(DATA_FILE_NAME), parcel.marshall());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parcel.recycle();
        }
    }

    /** Entries whose APK is gone from the registry are dropped. */
    private void loadUserPackageData() {
        File file = LocalPackageService.getConfigPath(DATA_FILE_NAME);
        if (!file.exists()) {
            return;
        }
        Parcel parcel = Parcel.obtain();
        try {
            byte[] data = MyUtils.readFromFile(file);
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            if (parcel.readInt() > DATA_VERSION) {
                return;
            }
            int userCount = parcel.readInt();
            for (int i = 0; i < userCount; i++) {
                Map<String, AltPackage> map = userPackages(parcel.readInt());
                int count = parcel.readInt();
                for (int j = 0; j < count; j++) {
                    AltPackage altPackage = AltPackage.readPackage(parcel);
                    if (!altPackage.isPlugin || registry.hasPackage(altPackage.packageName)) {
                        map.put(altPackage.packageName, altPackage);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parcel.recycle();
        }
    }

    public String[] getAllInstalledPackageNames(int userId) {
        synchronized (packagesByUser) {
            return userPackages(userId).keySet().toArray(new String[0]);
        }
    }

    /** flags 1: only the packages cloned from the device (not installed from an APK). */
    public String[] getInstalledPackageNames(int userId, int flags) {
        List<String> names = new ArrayList<>();
        synchronized (packagesByUser) {
            for (AltPackage altPackage : userPackages(userId).values()) {
                if ((flags & 1) == 0 || !altPackage.isPlugin) {
                    names.add(altPackage.packageName);
                }
            }
        }
        return names.toArray(new String[0]);
    }

    @Override
    public int getInstalledPackages(int vuid, int version, AltParceledListSlice out) {
        synchronized (packagesByUser) {
            if (version != packageVersion) {
                for (AltPackage altPackage : userPackages(vuid).values()) {
                    out.getList().add(new AltPackage(altPackage));
                }
            }
            return packageVersion;
        }
    }

    public Map<String, AltPackage> getUserPackages(int vuid) {
        synchronized (packagesByUser) {
            return new HashMap<>(userPackages(vuid));
        }
    }

    public SparseArray<List<String>> getAllPackages() {
        SparseArray<List<String>> all = new SparseArray<>();
        synchronized (packagesByUser) {
            for (int i = 0; i < packagesByUser.size(); i++) {
                all.put(packagesByUser.keyAt(i), new ArrayList<>(packagesByUser.valueAt(i).keySet()));
            }
        }
        return all;
    }

    public int[] getUsers() {
        synchronized (packagesByUser) {
            int[] ids = new int[packagesByUser.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = packagesByUser.keyAt(i);
            }
            return ids;
        }
    }

    public List<Integer> getPackageUids(String packageName) {
        List<Integer> ids = new ArrayList<>();
        synchronized (packagesByUser) {
            for (int i = 0; i < packagesByUser.size(); i++) {
                if (packagesByUser.valueAt(i).containsKey(packageName)) {
                    ids.add(packagesByUser.keyAt(i));
                }
            }
        }
        return ids;
    }

    public boolean isPluginPackage(int userId, String packageName) {
        return getPackage(userId, packageName) != null;
    }

    public boolean isCustomInstallPluginPackage(int userId, String packageName) {
        AltPackage altPackage = getPackage(userId, packageName);
        return altPackage != null && altPackage.isPlugin;
    }

    public boolean isPackageStopped(int userId, String packageName) {
        AltPackage altPackage = getPackage(userId, packageName);
        return altPackage == null || altPackage.stopped;
    }

    /** Returns true when the state changed. */
    public boolean setPackageStopState(int userId, String packageName, boolean stopped) {
        AltPackage altPackage = getPackage(userId, packageName);
        if (altPackage == null || altPackage.stopped == stopped) {
            return false;
        }
        altPackage.stopped = stopped;
        packageChanged();
        return true;
    }

    public void setNotificationState(int userId, String packageName, int state) {
        AltPackage altPackage = getPackage(userId, packageName);
        if (altPackage != null) {
            altPackage.notificationState = state;
            packageChanged();
        }
    }

    @Override
    public void setComponentEnabledSetting(int vuid, ComponentName componentName, int newState, int flags) {
        AltPackage altPackage = getPackage(vuid, componentName.getPackageName());
        if (altPackage == null) {
            return;
        }
        if (newState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            altPackage.componentStatus.remove(componentName.getClassName());
        } else {
            altPackage.componentStatus.put(componentName.getClassName(), newState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        }
        packageChanged();
    }

    public String getPackageInstallerName(int userId, String packageName) {
        AltPackage altPackage = getPackage(userId, packageName);
        return altPackage != null ? altPackage.installer : null;
    }

    /** A package that any user runs in mock mode. */
    public boolean isTestmodePackage(String packageName) {
        synchronized (packagesByUser) {
            for (int i = 0; i < packagesByUser.size(); i++) {
                AltPackage altPackage = packagesByUser.valueAt(i).get(packageName);
                if (altPackage != null && altPackage.mockmode) {
                    return true;
                }
            }
        }
        return false;
    }

    /** No package is ever locked: nothing in the engine stores a lock. */
    public boolean isLockedPackage(String packageName) {
        return false;
    }

    public AltUser getAltUser(int vuid) {
        synchronized (users) {
            AltUser user = users.get(vuid);
            if (user == null) {
                user = new AltUser();
                users.put(vuid, user);
            }
            return user;
        }
    }

    public AltCapabilities getCapabilities(int vuid, String initPackage, String processName) {
        return AltCapabilities.DEFAULT;
    }

    public boolean gmsSetupCompleted(int vuid) {
        return SharedPreferencesHelper.getInstance().getBoolean("gmsSetupCompleted_" + vuid, false);
    }

    public void setGMSSetupCompleted(int vuid) {
        SharedPreferencesHelper.getInstance().setBoolean("gmsSetupCompleted_" + vuid, true);
    }

    public void registerPackageObserver(AltPackageObserver observer) {
        observers.add(observer);
    }

    @Override
    public AltDexOverride[] getDexOverrides() {
        return new AltDexOverride[0];
    }

    // ---- parse cache: shared uid, permissions, broadcasts ----

    public String getShareUserId(String packageName) {
        return parserCacheManager.getShareUserId(packageName);
    }

    @Override
    public boolean hasSameShareUid(String pkg1, String pkg2) {
        String uid1 = getShareUserId(pkg1);
        return uid1 != null && uid1.equals(getShareUserId(pkg2));
    }

    @Override
    public boolean pluginHasSharedUid(int vuid, String packageName) {
        return isPluginPackage(vuid, packageName) && getShareUserId(packageName) != null;
    }

    /** Granted when the package requests it (itself or through its shared uid) and the host holds it. */
    @Override
    public int checkPermission(int vuid, String permission, String packageName) {
        if (parserCacheManager.hasPermission(vuid, permission, packageName)) {
            return checkPackagePermission(permission, context.getPackageName());
        }
        return PackageManager.PERMISSION_DENIED;
    }

    public int checkPackagePermission(String permission, String packageName) {
        return context.getPackageManager().checkPermission(permission, packageName);
    }

    public boolean isProtectedBroadcast(String action) {
        return parserCacheManager.getProtectedBroadcasts().contains(action);
    }

    /** A copy with protected actions renamed to the sandbox's form, or null when it has none. */
    @Override
    public IntentFilter checkForProtectedActions(int vuid, IntentFilter filter) {
        IntentFilter result = null;
        for (Iterator<String> it = filter.actionsIterator(); it != null && it.hasNext(); ) {
            String action = it.next();
            if (isProtectedBroadcast(action)) {
                if (result == null) {
                    result = new IntentFilter(filter);
                }
                result.addAction(IntentMaker.createProtectedAction(action));
            }
        }
        return result;
    }

    @Override
    public List<AltReceiverInfoCache> queryStaticReceivers(int vuid, String packageName) {
        if (!isPluginPackage(vuid, packageName)) {
            return null;
        }
        AltPackageParserCache cache = parserCacheManager.getPackageCacheMap(
                AltPackageParserCacheManager.TYPE_MERGE, null, null, null).get(packageName);
        return cache != null ? cache.receivers : null;
    }

    // ---- lookups in the user's plugin packages; infos come back with sandbox paths ----

    private <T extends ComponentInfo> T fix(int vuid, T info) {
        if (info != null) {
            LocalPackageService.fixComponentInfoLocked(vuid, getPackage(vuid, info.packageName), info);
        }
        return info;
    }

    private List<ResolveInfo> fix(int vuid, List<ResolveInfo> list) {
        for (ResolveInfo info : list) {
            fix(vuid, info.activityInfo);
            fix(vuid, info.serviceInfo);
            fix(vuid, info.providerInfo);
        }
        return list;
    }

    private PackageInfo fix(int vuid, PackageInfo info) {
        if (info != null) {
            LocalPackageService.fixPackageInfo(vuid, info, getPackage(vuid, info.packageName));
        }
        return info;
    }

    private ApplicationInfo fix(int vuid, ApplicationInfo info) {
        if (info != null) {
            LocalPackageService.fixApplicationInfo(vuid, info, getPackage(vuid, info.packageName));
        }
        return info;
    }

    /** The best activity among the user's plugin packages, else the device's. */
    public ResolveInfo resolveIntent(int userId, Intent intent, int flags) {
        List<ResolveInfo> list = fix(userId, registry.queryActivities(intent, flags, pluginNames(userId)));
        return !list.isEmpty() ? list.get(0) : context.getPackageManager().resolveActivity(intent, flags);
    }

    public ResolveInfo resolveService(int userId, Intent intent, int flags) {
        List<ResolveInfo> list = fix(userId, registry.queryServices(intent, flags, pluginNames(userId)));
        return !list.isEmpty() ? list.get(0) : context.getPackageManager().resolveService(intent, flags);
    }

    @Override
    public ProviderInfo resolvePluginContentProvider(int vuid, IAltClient client, String authority, int flags) {
        return fix(vuid, registry.resolveProvider(authority, flags, pluginNames(vuid)));
    }

    @Override
    public List<ProviderInfo> queryPluginContentProviders(int vuid, IAltClient client, String processName, int flags) {
        List<ProviderInfo> list = registry.getProviders(processName, flags, pluginNames(vuid));
        for (ProviderInfo info : list) {
            fix(vuid, info);
        }
        return list;
    }

    @Override
    public List<ResolveInfo> queryPluginIntentActivities(int vuid, IAltClient client, Intent intent, String resolvedType, int flags) {
        return fix(vuid, registry.queryActivities(intent, flags, pluginNames(vuid)));
    }

    @Override
    public List<ResolveInfo> queryPluginIntentProviders(int vuid, IAltClient client, Intent intent, String resolvedType, int flags) {
        return fix(vuid, registry.queryProviders(intent, flags, pluginNames(vuid)));
    }

    @Override
    public List<ResolveInfo> queryPluginIntentReceivers(int vuid, IAltClient client, Intent intent, String resolvedType, int flags) {
        return fix(vuid, registry.queryReceivers(intent, flags, pluginNames(vuid)));
    }

    @Override
    public List<ResolveInfo> queryPluginIntentServices(int vuid, IAltClient client, Intent intent, String resolvedType, int flags) {
        return fix(vuid, registry.queryServices(intent, flags, pluginNames(vuid)));
    }

    @Override
    public ActivityInfo getPluginActivityInfo(int vuid, IAltClient client, ComponentName component, int flags) {
        return isCustomInstallPluginPackage(vuid, component.getPackageName()) ? fix(vuid, registry.getActivityInfo(component, flags)) : null;
    }

    @Override
    public ActivityInfo getPluginReceiverInfo(int vuid, IAltClient client, ComponentName component, int flags) {
        return isCustomInstallPluginPackage(vuid, component.getPackageName()) ? fix(vuid, registry.getReceiverInfo(component, flags)) : null;
    }

    @Override
    public ServiceInfo getPluginServiceInfo(int vuid, IAltClient client, ComponentName component, int flags) {
        return isCustomInstallPluginPackage(vuid, component.getPackageName()) ? fix(vuid, registry.getServiceInfo(component, flags)) : null;
    }

    @Override
    public ProviderInfo getPluginProviderInfo(int vuid, IAltClient client, ComponentName component, int flags) {
        return isCustomInstallPluginPackage(vuid, component.getPackageName()) ? fix(vuid, registry.getProviderInfo(component, flags)) : null;
    }

    @Override
    public ApplicationInfo getPluginApplicationInfo(int vuid, IAltClient client, String packageName, int flags) {
        return isCustomInstallPluginPackage(vuid, packageName) ? fix(vuid, registry.getApplicationInfo(packageName, flags)) : null;
    }

    @Override
    public PackageInfo getPluginPackageInfo(int vuid, IAltClient client, String packageName, int flags) {
        return isCustomInstallPluginPackage(vuid, packageName) ? fix(vuid, registry.getPackageInfo(packageName, flags)) : null;
    }

    @Override
    public List<ApplicationInfo> getPluginInstalledApplications(int vuid, IAltClient client, int flags) {
        List<ApplicationInfo> list = registry.getApplicationInfos(flags, pluginNames(vuid));
        for (ApplicationInfo info : list) {
            fix(vuid, info);
        }
        return list;
    }

    @Override
    public List<PackageInfo> getPluginInstalledPackages(int vuid, IAltClient client, int flags) {
        List<PackageInfo> list = registry.getPackageInfos(flags, pluginNames(vuid));
        for (PackageInfo info : list) {
            fix(vuid, info);
        }
        return list;
    }

    @Override
    public List<PackageInfo> getPluginPackagesHoldingPermissions(int vuid, IAltClient client, String[] permissions, int flags) {
        List<PackageInfo> list = registry.getPackagesWithPermissions(pluginNames(vuid), permissions, flags);
        for (PackageInfo info : list) {
            fix(vuid, info);
        }
        return list;
    }

    @Override
    public List<PermissionGroupInfo> getAllPluginPermissionGroups(int vuid, IAltClient client) {
        return registry.getPermissionGroups(pluginNames(vuid));
    }

    @Override
    public PermissionGroupInfo getPluginPermissionGroupInfo(int vuid, IAltClient client, String name) {
        return registry.getPermissionGroup(pluginNames(vuid), name);
    }

    @Override
    public PermissionInfo getPluginPermissionInfo(int vuid, IAltClient client, String name) {
        return registry.getPermissionInfo(pluginNames(vuid), name);
    }

    @Override
    public List<PermissionInfo> queryPluginPermissionsByGroup(int vuid, IAltClient client, String group) {
        return registry.getPermissionsInGroup(pluginNames(vuid), group);
    }

    @Override
    public ApplicationInfo getApplicationInfoFromSystem(String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // ---- nested helpers ----

    // Orders packages by install time, oldest first.
    static final class PackageInstallTimeAscComparator implements Comparator<AltPackage> {
        @Override
        public int compare(AltPackage ao, AltPackage bo) {
            // Compares the values instead of subtracting them, because a long difference may overflow
            // or not fit the int result.
            final long av = ao.installTime;
            final long bv = bo.installTime;
            if (av > bv) {
                return 1;
            }
            if (av == bv) {
                return 0;
            }
            return -1;
        }
    }

    // Orders packages by install time, newest first.
    static final class PackageInstallTimeDescComparator implements Comparator<AltPackage> {
        @Override
        public int compare(AltPackage ao, AltPackage bo) {
            // The reverse of the ascending order: the larger install time sorts first, and equal times
            // return 0.
            final long av = ao.installTime;
            final long bv = bo.installTime;
            if (av > bv) {
                return -1;
            }
            if (av == bv) {
                return 0;
            }
            return 1;
        }
    }

    static final class InnerHandler extends Handler {
        private final AltPackageManager manager;

        InnerHandler(AltPackageManager manager, Looper looper) {
            super(looper);
            this.manager = manager;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Removing any queued duplicates before handling turns a burst of requests into a
                // single save, and keeps a request made during the write for another save.
                case 0: // save package settings

                    removeMessages(0);
                    manager.saveUserPackageData();
                    break;
                case 1: // wake up apps
                    manager.activityManager.wakeupApps(false);
                    // Wake-up requests collapse the same way. wakeupApps is always called with false.
                    removeMessages(1);
                    break;
                default:
                    break;
            }
        }
    }

    static final class AppDirFilter implements FileFilter {
        private Map<String, ?> exclude;

        AppDirFilter(Map<String, ?> exclude) {
            this.exclude = exclude;
        }

        @Override
        public boolean accept(File file) {
            // Accepts directories whose name is not a key in exclude. The map's values are never
            // looked at.
            return file.isDirectory() && !exclude.containsKey(file.getName());
        }
    }

    /**
     * Clears the rubbish data trees and the installer directory in the background.
     */
    static final class ResetDataRunnable extends Thread {

        @Override
        public void run() {
            super.run();

            String rootRubbish = LocalPackageService.getRootDataRubbishPath();
            String rootSdcardRubbish = LocalPackageService.getRootExternalDataRubbishPath();

            // Each rubbish path is deleted only if it exists. The installer directory is deleted
            // without that check.
            if (new File(rootRubbish).exists()) {
                NativeUtils.nativeRmDir(rootRubbish);
            }
            if (new File(rootSdcardRubbish).exists()) {
                NativeUtils.nativeRmDir(rootSdcardRubbish);
            }

            //清理分身的installer目录
            final String packageInstallerRootPath = LocalPackageService.getPackageInstallerRootPath(true);
            NativeUtils.nativeRmDir(packageInstallerRootPath);//删除分身的installer目录
        }
    }

    /**
     * Deletes one app's data and cache trees on a separate thread. dataDir and cacheDir must be
     * non-null.
     */
    static final class ResetNativeRunnable extends Thread {
        private File dataDir;
        private File cacheDir;
        private File sdcardDataDir;
        ResetNativeRunnable(File dataDir, File cacheDir, File sdcardDataDir) {
            this.dataDir = dataDir;
            this.cacheDir = cacheDir;
            this.sdcardDataDir = sdcardDataDir;
        }

        @Override
        public void run() {
            super.run();

            NativeUtils.nativeRmDir(dataDir.getAbsolutePath());
            NativeUtils.nativeRmDir(cacheDir.getAbsolutePath());
            // The external data directory is deleted only on Android N or later, and is needed only
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                NativeUtils.nativeRmDir(sdcardDataDir.getAbsolutePath());
            }

        }
    }
}
