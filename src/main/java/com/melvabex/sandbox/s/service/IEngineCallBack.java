package com.melvabex.sandbox.s.service;

import android.app.PendingIntent;

/**
 * Implemented by the host Application; AltApplication.initApplication casts the Application to it.
 */
public interface IEngineCallBack {

    String getHostRootPath();

    String getProviderPrefix();

    boolean shouldAutoAddGmsFgPkgs();

    String getTaskDescriptionEndLabel();

    boolean isLowMemoryMode();

    PendingIntent createNotificationProxyIntent(int vuid, String packageName, int vpid, String tag, PendingIntent intent);

    int getHostNotificationIcon();

    CharSequence getUnAvailableShortcutTips();
}
