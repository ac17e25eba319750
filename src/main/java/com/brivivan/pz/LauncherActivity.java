package com.brivivan.pz;

import android.content.Context;

import com.melvabex.sandbox.s.service.AltActivityManager;
import com.melvabex.sandbox.utilities.MyLog;

/** Starts a package installed in the sandbox. */
public class LauncherActivity {

    public static void launchPackage(Context context, int userId, String packageName, String source) {
        MyLog.d("launch %s for user %d from %s", packageName, userId, source);
        AltActivityManager.getInstance(context).launchPackageAsUser(userId, packageName);
    }
}
