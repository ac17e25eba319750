/*
 * Forwards package-installer calls to the installer service that SystemServices returns. Most
 * calls tag the request with the caller id from AltClientImpl.getVuid(), and several also pass the
 * shared user id from LocalActivityService. Types are converted at this boundary: createSession2
 * sends AltSessionParams, and the lookup methods turn each returned AltSessionInfo back into a
 * platform PackageInstaller.SessionInfo. Every method catches RemoteException, prints its trace
 * and returns a fallback (-1, null or an empty slice) instead of throwing. All work is in static
 * methods, so the singleton instance carries no state.
 */
package com.melvabex.sandbox.activity;

import android.content.IntentSender;
import android.content.pm.IPackageInstallerCallback;
import android.content.pm.IPackageInstallerSession;
import android.content.pm.PackageInstaller;
import android.graphics.Bitmap;
import android.os.RemoteException;

import com.melvabex.sandbox.c.client.AltClientImpl;
import com.melvabex.sandbox.r.android.content.ParceledListSliceJellyBeanMR2;
import com.melvabex.sandbox.s.packageinstaller.AltSessionInfo;
import com.melvabex.sandbox.s.packageinstaller.AltSessionParams;

import java.util.ArrayList;
import java.util.List;

public class PackageInstallerProxy {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile PackageInstallerProxy instance = null;

    private PackageInstallerProxy() {
    }

    /**
     * Returns the session id the service assigns. Because i only changes when the remote call
     * succeeds, a failed call returns -1. str is forwarded unchanged as the service's second
     * argument.
     */
    public static int createSession2(PackageInstaller.SessionParams sessionParams, String str) {
        int i = -1;
        try {
            String sharedUserId = LocalActivityService.getInstance().getSharedUserId();
            i = SystemServices.getInstance().getPackageInstaller().createSession(AltSessionParams.fromSessionParams(sessionParams), str, AltClientImpl.getVuid(), sharedUserId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check, made while
     * holding the lock, stops two threads that both saw null from each creating an instance.
     */
    public static PackageInstallerProxy getInstance() {
        if (instance == null) {
            synchronized (PackageInstallerProxy.class) {
                if (instance == null) {
                    instance = new PackageInstallerProxy();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a slice made by ParceledListSliceJellyBeanMR2.ctor around the converted SessionInfo
     * list. The remote call runs before anything is added, so on RemoteException the slice wraps
     * an empty list rather than null.
     */
    public static Object getMySessions2(String str) {
        List arrayList = new ArrayList();
        try {
            // Each AltSessionInfo from the service is converted with toSessionInfo, so callers
            // only ever see platform SessionInfo objects.
            for (AltSessionInfo sessionInfo : (List<AltSessionInfo>) SystemServices.getInstance().getPackageInstaller().getMySessions(AltClientImpl.getVuid(), str).getList()) {
                arrayList.add(sessionInfo.toSessionInfo());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ParceledListSliceJellyBeanMR2.ctor.newInstance(new Object[]{arrayList});
    }

    public static void abandonSession2(int i) {
        try {
            SystemServices.getInstance().getPackageInstaller().abandonSession(i, AltClientImpl.getVuid(), LocalActivityService.getInstance().getSharedUserId());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void updateSessionAppIcon2(int i, Bitmap bitmap) {
        try {
            SystemServices.getInstance().getPackageInstaller().updateSessionAppIcon(i, bitmap, AltClientImpl.getVuid(), LocalActivityService.getInstance().getSharedUserId());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void updateSessionAppLabel2(int i, String str) {
        try {
            SystemServices.getInstance().getPackageInstaller().updateSessionAppLabel(i, str, AltClientImpl.getVuid(), LocalActivityService.getInstance().getSharedUserId());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other session calls, this one passes neither the caller id nor the shared user
     * id, only the session id and the flag.
     */
    public static void setPermissionsResult2(int i, boolean z) {
        try {
            SystemServices.getInstance().getPackageInstaller().setPermissionsResult(i, z);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void registerCallback2(IPackageInstallerCallback iPackageInstallerCallback) {
        try {
            SystemServices.getInstance().getPackageInstaller().registerCallback(iPackageInstallerCallback, AltClientImpl.getVuid(), LocalActivityService.getInstance().getSharedUserId());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the caller id but not the shared user id.
     */
    public static void uninstall2(String str, IntentSender intentSender) {
        try {
            SystemServices.getInstance().getPackageInstaller().uninstall(str, intentSender, AltClientImpl.getVuid());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the remote session interface, or null when the call fails, so callers must check for
     * null before use.
     */
    public static IPackageInstallerSession openSession2(int i) {
        IPackageInstallerSession iPackageInstallerSession;
        try {
            iPackageInstallerSession = SystemServices.getInstance().getPackageInstaller().openSession(i, AltClientImpl.getVuid(), LocalActivityService.getInstance().getSharedUserId());
        } catch (RemoteException e) {
            e.printStackTrace();
            iPackageInstallerSession = null;
        }
        return iPackageInstallerSession;
    }

    /**
     * Works like getMySessions2 but asks for every session under the caller id, with no package
     * filter; failure again yields an empty slice.
     */
    public static Object getAllSessions2() {
        List arrayList = new ArrayList();
        try {
            for (AltSessionInfo sessionInfo : (List<AltSessionInfo>) SystemServices.getInstance().getPackageInstaller().getAllSessions(AltClientImpl.getVuid()).getList()) {
                arrayList.add(sessionInfo.toSessionInfo());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ParceledListSliceJellyBeanMR2.ctor.newInstance(new Object[]{arrayList});
    }

    /**
     * Sends only the callback, with no caller or shared user id, unlike registerCallback2.
     */
    public static void unregisterCallback2(IPackageInstallerCallback iPackageInstallerCallback) {
        try {
            SystemServices.getInstance().getPackageInstaller().unregisterCallback(iPackageInstallerCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when the service has no info for the id and when the remote call fails, so
     * callers can't tell these two cases apart.
     */
    public static PackageInstaller.SessionInfo getSessionInfo2(int i) {
        try {
            AltSessionInfo sessionInfo = SystemServices.getInstance().getPackageInstaller().getSessionInfo(i);
            if (sessionInfo != null) {
                return sessionInfo.toSessionInfo();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
}
