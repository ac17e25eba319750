/*
 * Turns the platform's IPackageInstallObserver2 binder callbacks into two overridable methods. A
 * subclass overrides onInstallResult and onUserAction and hands getObserverStub() to the
 * installer. Each incoming callback is then forwarded to the matching method.
 */
package com.melvabex.sandbox.s.packageinstaller;

import android.content.Intent;
import android.content.pm.IPackageInstallObserver2;
import android.os.Bundle;

public class InstallObserverWrapper {

    private final IPackageInstallObserver2.Stub observerStub;

    public InstallObserverWrapper() {
        observerStub = new IPackageInstallObserver2.Stub() {
            public final void onUserActionRequired(Intent intent) {
                onUserAction(intent);
            }

            public final void onPackageInstalled(String page, int returnCode,
                                                 String msg, Bundle extras) {
                // The package name argument is dropped, so only the code, message and extras reach
                // onInstallResult.
                onInstallResult(returnCode, msg, extras);
            }
        };
    }

    public final  IPackageInstallObserver2 getObserverStub() {
        return observerStub;
    }

    public void onInstallResult(int returnCode, String msg, Bundle extras) {
    }

    public void onUserAction(Intent intent) {
    }
}
