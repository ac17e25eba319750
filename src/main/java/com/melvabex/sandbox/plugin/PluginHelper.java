package com.melvabex.sandbox.plugin;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.melvabex.sandbox.AltApplication;
import com.melvabex.sandbox.activity.LocalPackageService;
import com.melvabex.sandbox.c.client.AltClientImpl;
import com.melvabex.sandbox.utilities.MyUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dalvik.system.DexClassLoader;

/**
 * Finds the plugins installed for a virtual app and keeps the config folder they share per app
 * and user (Plugin.getConfigPath): it holds the app's crash count, the label a plugin gives the
 * app and the mark that the app runs without Google services.
 */
public final class PluginHelper {
    private static final String ENTRY_KEY = "Entry";
    private static final String CRASH_FILE = "crash_count";
    private static final String LABEL_FILE = "label";
    private static final String GMS_SKIP_FILE = "gms_skip";

    private PluginHelper() {
    }

    private static File getConfigDir(int vuid, String packageName) {
        File dir = new File(AltApplication.getApplication().getFilesDir(), "plugins/" + vuid + "/" + packageName);
        dir.mkdirs();
        return dir;
    }

    private static String readConfig(int vuid, String packageName, String name) {
        File file = new File(getConfigDir(vuid, packageName), name);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(MyUtils.readFromFile(file), "UTF-8").trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The sandbox packages of the current user whose meta-data names a plugin Entry class and whose
     * targets include the app, keyed by APK path, each with its own class loader over hostLoader.
     */
    public static Map<String, PluginBridge> loadPlugins(ApplicationInfo target, ClassLoader hostLoader) {
        Map<String, PluginBridge> result = new HashMap<>();
        LocalPackageService packageService = LocalPackageService.getInstance();
        PackageInfo targetInfo = packageService.getPluginPackageInfo(target.packageName, 0);
        List<PackageInfo> packages = packageService.getPluginInstalledPackages(PackageManager.GET_META_DATA);
        if (targetInfo == null || packages == null) {
            return result;
        }
        Context context = AltApplication.getApplication();
        File configDir = getConfigDir(AltClientImpl.getVuid(), target.packageName);
        for (PackageInfo packageInfo : packages) {
            ApplicationInfo info = packageInfo.applicationInfo;
            if (info.metaData == null || info.metaData.getString(ENTRY_KEY) == null
                    || packageInfo.packageName.equals(target.packageName)) {
                continue;
            }
            PluginManifest manifest = new PluginManifest(context, info.sourceDir);
            if (!manifest.available(targetInfo.packageName, targetInfo.versionCode)) {
                continue;
            }
            // PluginManagerImpl reads these fields as source folder, library folder, APK file and
            // config folder.
            PluginInfo pluginInfo = new PluginInfo();
            pluginInfo.setPackageName(new File(info.sourceDir).getParent());
            pluginInfo.setIconPath(info.nativeLibraryDir);
            pluginInfo.setVersionName(info.sourceDir);
            pluginInfo.setSummary(configDir.getPath());
            pluginInfo.setLabel(String.valueOf(manifest.getLabel()));
            pluginInfo.setMainClass(manifest.getEntryClass());
            PluginBridge bridge = new PluginBridge();
            bridge.pluginInfo = pluginInfo;
            bridge.classLoader = new DexClassLoader(info.sourceDir, context.getCodeCacheDir().getPath(), info.nativeLibraryDir, hostLoader);
            result.put(info.sourceDir, bridge);
        }
        return result;
    }

    /**
     * Whether the app's plugins marked it to run without Google services.
     */
    public static boolean getGMSSkipConfig(Application application) {
        return new File(getConfigDir(AltClientImpl.getVuid(), application.getPackageName()), GMS_SKIP_FILE).exists();
    }

    public static synchronized void increaseCrashRecord(int vuid, String packageName) {
        int count = 0;
        try {
            count = Integer.parseInt(readConfig(vuid, packageName, CRASH_FILE));
        } catch (NumberFormatException ignored) {
        }
        try {
            MyUtils.writeToFile(new File(getConfigDir(vuid, packageName), CRASH_FILE), String.valueOf(count + 1).getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The label a plugin gave the app, or null.
     */
    public static String getRenamedLabel(int vuid, String packageName) {
        return readConfig(vuid, packageName, LABEL_FILE);
    }
}
