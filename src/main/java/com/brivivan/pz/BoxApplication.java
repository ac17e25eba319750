package com.brivivan.pz;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;

import com.fifo.pz.runn.i3.R;
import com.melvabex.sandbox.AltApplication;
import com.melvabex.sandbox.s.service.AltActivityManager;
import com.melvabex.sandbox.s.service.IEngineCallBack;

/**
 * The host application: starts the sandbox engine (AltApplication) and answers its callbacks.
 */
public class BoxApplication extends Application implements IEngineCallBack {

    /** Authority prefix of the engine's providers; the manifest declares them under it. */
    public static final String PROVIDER_PREFIX = "com.fifo.pz.runn.i3.sandbox";

    private static BoxApplication instance;

    public static BoxApplication getInstance() {
        return instance;
    }

    /** The sandbox user the game is installed into and launched under. */
    public int getUserId() {
        return 0;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
        AltApplication.initApplication(this);
        AltApplication.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AltActivityManager.setIUICallBack(new BoxUICallBack(this));
        AltApplication.onCreate(this);
    }

    @Override
    public String getHostRootPath() {
        return "sandbox";
    }

    @Override
    public String getProviderPrefix() {
        return PROVIDER_PREFIX;
    }

    @Override
    public boolean shouldAutoAddGmsFgPkgs() {
        return false;
    }

    @Override
    public String getTaskDescriptionEndLabel() {
        return "(sandbox)";
    }

    @Override
    public boolean isLowMemoryMode() {
        return AltApplication.isLowMemoryMode(this);
    }

    @Override
    public PendingIntent createNotificationProxyIntent(int vuid, String packageName, int vpid, String tag, PendingIntent intent) {
        return intent;
    }

    @Override
    public int getHostNotificationIcon() {
        return getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.sym_def_app_icon;
    }

    @Override
    public CharSequence getUnAvailableShortcutTips() {
        return getString(R.string.shortcut_unavailable);
    }
}
