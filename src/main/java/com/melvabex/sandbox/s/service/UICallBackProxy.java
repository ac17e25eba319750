/*
 * Forwards every IUICallBack call to a delegate set through setDelegate, clearing the Binder
 * calling identity around each forwarded call. While the delegate runs, Binder.getCallingUid and
 * getCallingPid report this process rather than the remote caller, and the saved token is restored
 * afterwards. setDelegate must be called before any forwarded method, since each method
 * dereferences the delegate field directly.
 */
package com.melvabex.sandbox.s.service;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.ResultReceiver;

import java.util.Map;

/**
 * UI 回调代理
 */

public final class UICallBackProxy implements IUICallBack {

    /** 原始 IUICallBack 对象 */
    private IUICallBack delegate = null;

    /** 代理设定原始对象 */
    public final void setDelegate(IUICallBack delegate) {
        // Replaces any earlier delegate without a null check; a later call with null makes every
        // forwarded method throw NullPointerException.
        this.delegate = delegate;
    }

    @Override
    public final String getDeviceId_2() {

        // clearCallingIdentity returns a token encoding the remote caller's uid and pid, and
        // restoreCallingIdentity needs that exact token to put the identity back.
        long token = Binder.clearCallingIdentity();
        try {
            return this.delegate.getDeviceId_2();
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }

    @Override
    public final int getNotificationIconOverride(String pkg) {
        long token = Binder.clearCallingIdentity();
        try {
            return this.delegate.getNotificationIconOverride(pkg);
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }

    @Override
    public final int getShortCutBorderId() {
        long token = Binder.clearCallingIdentity();
        try {
            return this.delegate.getShortCutBorderId();
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }


    @Override
    public final void onMobileAppDownloadAutoCancel(String pkg) {
        long token = Binder.clearCallingIdentity();
        // The delegate sees this process's own identity, so any permission checks it makes apply
        // to this process rather than the remote caller.
        this.delegate.onMobileAppDownloadAutoCancel(pkg);
        // The identity is restored here only after the delegate call completes.
        Binder.restoreCallingIdentity(token);
    }


    @Override
    public final void reportActivityCreate(ComponentName componentName) {
        long token = Binder.clearCallingIdentity();
        this.delegate.reportActivityCreate(componentName);
        Binder.restoreCallingIdentity(token);
    }

    @Override
    public final void reportActivityPause(ComponentName componentName) {
        long token = Binder.clearCallingIdentity();
        this.delegate.reportActivityPause(componentName);
        Binder.restoreCallingIdentity(token);
    }

    @Override
    public final void reportActivityResume(ComponentName componentName) {
        long token = Binder.clearCallingIdentity();
        this.delegate.reportActivityResume(componentName);
        Binder.restoreCallingIdentity(token);
    }

    @Override
    public final void reportAppExit(String str) {
        long token = Binder.clearCallingIdentity();
        this.delegate.reportAppExit(str);
        Binder.restoreCallingIdentity(token);
    }

    @Override
    public final boolean reportAppFirstLaunch(int uid, String packageName, String iconUrl) {

        long token = Binder.clearCallingIdentity();
        try {
            // The boolean comes straight from the delegate, with no default supplied when the
            // delegate is absent.
            return this.delegate.reportAppFirstLaunch(uid, packageName, iconUrl);
        } finally {
            Binder.restoreCallingIdentity(token);
        }

    }

    @Override
    public final void reportAppProcessStart(String str) {
        long token = Binder.clearCallingIdentity();
        this.delegate.reportAppProcessStart(str);
        Binder.restoreCallingIdentity(token);
    }

    @Override
    public final void reportFirstActivityCreate(int uid) {
        long token = Binder.clearCallingIdentity();
        this.delegate.reportFirstActivityCreate(uid);
        Binder.restoreCallingIdentity(token);
    }


    @Override
    public final void reportGMSInitialize() {
        long token = Binder.clearCallingIdentity();
        this.delegate.reportGMSInitialize();
        Binder.restoreCallingIdentity(token);
    }

    @Override
    public final void reportInstallReferrer(int userId, ComponentName componentName, Intent intent) {
        long token = Binder.clearCallingIdentity();
        this.delegate.reportInstallReferrer(userId, componentName, intent);
        Binder.restoreCallingIdentity(token);
    }

    @Override
    public final boolean reportLaunchActivityFromHistory(int uid, String pkg, ResultReceiver resultReceiver) {

        long token = Binder.clearCallingIdentity();
        // The result is held in a local variable so the identity can be restored before returning
        // it.
        boolean value = this.delegate.reportLaunchActivityFromHistory(uid, pkg, resultReceiver);
        Binder.restoreCallingIdentity(token);

        return value;
    }

    @Override
    public final void reportNativeHelperInstalled() {
        long token = Binder.clearCallingIdentity();
        this.delegate.reportNativeHelperInstalled();
        Binder.restoreCallingIdentity(token);
    }


    @Override
    public final void reportNewAccountAdded(String str) {
        long token = Binder.clearCallingIdentity();
        this.delegate.reportNewAccountAdded(str);
        Binder.restoreCallingIdentity(token);
    }

    @Override
    public final void reportPackageStart(String packageName) {
        long token = Binder.clearCallingIdentity();
        this.delegate.reportPackageStart(packageName);
        Binder.restoreCallingIdentity(token);
    }

    @Override
    public final void reportTaskFinished(ComponentName activity) {
        long token = Binder.clearCallingIdentity();
        this.delegate.reportTaskFinished(activity);
        Binder.restoreCallingIdentity(token);
    }

    @Override
    public final void reportThirdAppCrash(String packageName, boolean is64bit) {
        long token = Binder.clearCallingIdentity();
        this.delegate.reportThirdAppCrash(packageName, is64bit);
        Binder.restoreCallingIdentity(token);
    }

    @Override
    public final void reportThirdAppLauncherActivityStart(int uid, int pid, String packageName, String className) {
        long token = Binder.clearCallingIdentity();
        this.delegate.reportThirdAppLauncherActivityStart(uid, pid, packageName, className);
        Binder.restoreCallingIdentity(token);
    }

    /**
     * The raw Map is passed to the delegate unchanged, with no copy or type check.
     */
    @Override
    public final void reportUserData(int uid, Map data) {
        long token = Binder.clearCallingIdentity();
        this.delegate.reportUserData(uid, data);
        Binder.restoreCallingIdentity(token);
    }
}
