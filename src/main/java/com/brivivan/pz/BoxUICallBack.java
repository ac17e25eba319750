package com.brivivan.pz;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;
import android.provider.Settings;

import com.melvabex.sandbox.s.service.IUICallBack;
import com.melvabex.sandbox.utilities.MyLog;

import java.util.Map;

/**
 * The host's side of the sandbox server's UI callbacks (handed to AltActivityManager.setIUICallBack):
 * answers the queries with the host's defaults and logs the reports.
 */
public class BoxUICallBack implements IUICallBack {

    private final Context context;

    public BoxUICallBack(Context context) {
        this.context = context;
    }

    @Override
    public String getDeviceId_2() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public int getNotificationIconOverride(String pkg) {
        return 0;
    }

    @Override
    public int getShortCutBorderId() {
        return 0;
    }

    @Override
    public void onMobileAppDownloadAutoCancel(String pkg) {
        MyLog.i("download auto-cancelled: %s", pkg);
    }

    @Override
    public void reportActivityCreate(ComponentName componentName) {
        MyLog.d("activity created: %s", componentName);
    }

    @Override
    public void reportActivityPause(ComponentName componentName) {
        MyLog.d("activity paused: %s", componentName);
    }

    @Override
    public void reportActivityResume(ComponentName componentName) {
        MyLog.d("activity resumed: %s", componentName);
    }

    @Override
    public void reportAppExit(String packageName) {
        MyLog.i("app exited: %s", packageName);
    }

    @Override
    public boolean reportAppFirstLaunch(int uid, String packageName, String iconUrl) {
        MyLog.i("first launch: %s (user %d)", packageName, uid);
        return false;
    }

    @Override
    public void reportAppProcessStart(String processName) {
        MyLog.i("process started: %s", processName);
    }

    @Override
    public void reportFirstActivityCreate(int uid) {
        MyLog.d("first activity created for user %d", uid);
    }

    @Override
    public void reportGMSInitialize() {
        MyLog.i("GMS initialized");
    }

    @Override
    public void reportInstallReferrer(int userId, ComponentName componentName, Intent intent) {
        MyLog.i("install referrer for %s: %s", componentName, intent);
    }

    @Override
    public boolean reportLaunchActivityFromHistory(int uid, String pkg, ResultReceiver resultReceiver) {
        return false;
    }

    @Override
    public void reportNativeHelperInstalled() {
        MyLog.i("native helper installed");
    }

    @Override
    public void reportNewAccountAdded(String accountType) {
        MyLog.i("account added: %s", accountType);
    }

    @Override
    public void reportPackageStart(String packageName) {
        MyLog.i("package started: %s", packageName);
    }

    @Override
    public void reportTaskFinished(ComponentName activity) {
        MyLog.d("task finished: %s", activity);
    }

    @Override
    public void reportThirdAppCrash(String packageName, boolean is64bit) {
        MyLog.w("app crashed: %s", packageName);
    }

    @Override
    public void reportThirdAppLauncherActivityStart(int uid, int pid, String packageName, String className) {
        MyLog.i("launcher activity started: %s/%s (pid %d)", packageName, className, pid);
    }

    @Override
    public void reportUserData(int uid, Map data) {
        MyLog.d("user data %d: %s", uid, data);
    }
}
