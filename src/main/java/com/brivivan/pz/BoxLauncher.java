package com.brivivan.pz;

import android.content.Context;

import com.melvabex.sandbox.s.service.AltActivityManager;
import com.melvabex.sandbox.s.service.AltPackage;
import com.melvabex.sandbox.s.service.AltPackageManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Puts the plugin APKs of the external files folder into the sandbox user's packages, where the
 * game's plugin loader finds them. Each file is named after its package.
 */
public class BoxLauncher {

    static final String[] PLUGINS = {"com.lantevik.plugin.hole.io.zyg", "com.lantevik.plugin.center.hole"};

    /** Removes plugins whose APK is newer than their install, so installPlugins puts the new one in. */
    public static void upgradeBox(Context context, int userId) {
        AltPackageManager pm = AltActivityManager.getInstance(context).getPackageManager();
        Map<String, AltPackage> installed = pm.getUserPackages(userId);
        for (String plugin : PLUGINS) {
            AltPackage record = installed == null ? null : installed.get(plugin);
            if (record != null && new File(context.getExternalFilesDir(null), plugin + ".apk").lastModified() > record.installTime) {
                pm.uninstallPackage(userId, plugin);
            }
        }
    }

    /** Installs the plugins the user lacks; false when one is missing or fails to install. */
    public static boolean installPlugins(Context context, int userId) {
        AltPackageManager pm = AltActivityManager.getInstance(context).getPackageManager();
        List<String> installed = Arrays.asList(pm.getAllInstalledPackageNames(userId));
        for (String plugin : PLUGINS) {
            if (installed.contains(plugin)) {
                continue;
            }
            File apk = new File(context.getExternalFilesDir(null), plugin + ".apk");
            if (!apk.isFile() || pm.installPackage(userId, null, apk.getAbsolutePath(), 1) != 0) {
                return false;
            }
        }
        return true;
    }
}
