package com.melvabex.sandbox.s.service;

import android.content.ComponentName;
import android.content.Intent;
import android.os.ResultReceiver;

import java.util.Map;

/**
 * Callbacks the sandbox server makes into the host UI (UICallBackProxy forwards to one).
 */
public interface IUICallBack {

    String getDeviceId_2();

    int getNotificationIconOverride(String pkg);

    int getShortCutBorderId();

    void onMobileAppDownloadAutoCancel(String pkg);

    void reportActivityCreate(ComponentName componentName);

    void reportActivityPause(ComponentName componentName);

    void reportActivityResume(ComponentName componentName);

    void reportAppExit(String packageName);

    boolean reportAppFirstLaunch(int uid, String packageName, String iconUrl);

    void reportAppProcessStart(String processName);

    void reportFirstActivityCreate(int uid);

    void reportGMSInitialize();

    void reportInstallReferrer(int userId, ComponentName componentName, Intent intent);

    boolean reportLaunchActivityFromHistory(int uid, String pkg, ResultReceiver resultReceiver);

    void reportNativeHelperInstalled();

    void reportNewAccountAdded(String accountType);

    void reportPackageStart(String packageName);

    void reportTaskFinished(ComponentName activity);

    void reportThirdAppCrash(String packageName, boolean is64bit);

    void reportThirdAppLauncherActivityStart(int uid, int pid, String packageName, String className);

    void reportUserData(int uid, Map data);
}
