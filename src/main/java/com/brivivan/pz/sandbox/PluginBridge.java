package com.brivivan.pz.sandbox;

import android.content.Context;

import com.melvabex.sandbox.s.service.AltActivityManager;

/** The app's side of the sandbox for a package it put there. */
public class PluginBridge {

    public static void uninstallPackage(Context context, int userId, String packageName) {
        AltActivityManager.getInstance(context).getPackageManager().uninstallPackage(userId, packageName);
    }
}
