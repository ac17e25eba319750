/*
 * Intercepts calls on the "device_policy" service by mapping method names to MethodHook handlers
 * in the inherited handlers map. shouldInstallHooks is unconditional, and installHandlers fills
 * the map. Four nested handler classes preset a fixed result in beforeInvoke: 0, null or false.
 * The other entries use MethodHook.ArgumentHook. Which names get registered depends on the running
 * SDK level and on MachineUtils.isAndroid_O().
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.Build;
import android.os.IInterface;

import com.melvabex.sandbox.utilities.MachineUtils;

import java.lang.reflect.Method;

public final class DevicePolicyHook extends ServiceHookHandler {
    private static String serviceName = "device_policy";

    /**
     * Passes the literal service name to ServiceHookHandler together with the host context and
     * interface.
     */
    protected DevicePolicyHook(Context hostContext, IInterface hostInterface) {
        super(hostContext, hostInterface, "device_policy");
    }

    @Override
    protected final boolean shouldInstallHooks() {
        return true;
    }

    /**
     * Each method name is put once, so no entry overwrites another. isAdminActive and
     * getCameraDisabled get false, lockNow and setPasswordQuality get null, and getPasswordQuality
     * gets 0.
     */
    @Override
    protected final void installHandlers() {
        handlers.put("isAdminActive", new FalseResultHandler((byte) 0));
        handlers.put("removeActiveAdmin", new RemoveAdminHandler((byte) 0));
        handlers.put("lockNow", new NullResultHandler((byte) 0));
        handlers.put("setPasswordQuality", new NullResultHandler((byte) 0));
        // getTrustAgentConfiguration is registered only from SDK 22 on; below that, this method
        // registers no handler for it.
        if (Build.VERSION.SDK_INT >= 22) {
            handlers.put("getTrustAgentConfiguration", new NullResultHandler((byte) 0));
        }
        handlers.put("getPasswordQuality", new IntResultHandler((byte) 0));
        handlers.put("getCameraDisabled", new FalseResultHandler((byte) 0));
        // From SDK 24, getStorageEncryptionStatus is registered; outside the isAndroid_O block it
        // is the only ArgumentHook built with 0.
        if (Build.VERSION.SDK_INT >= 24) {
            handlers.put("getStorageEncryptionStatus", new MethodHook.ArgumentHook(0));
        }
        // These nineteen names are added only when MachineUtils.isAndroid_O() is true. The first
        // uses ArgumentHook(0), and each of the others uses ArgumentHook(1).
        if (MachineUtils.isAndroid_O()) {
            handlers.put("isCallerApplicationRestrictionsManagingPackage", new MethodHook.ArgumentHook(0));
            handlers.put("enableSystemApp", new MethodHook.ArgumentHook(1));
            handlers.put("enableSystemAppWithIntent", new MethodHook.ArgumentHook(1));
            handlers.put("enforceCanManageCaCerts", new MethodHook.ArgumentHook(1));
            handlers.put("getKeepUninstalledPackages", new MethodHook.ArgumentHook(1));
            handlers.put("getPermissionGrantState", new MethodHook.ArgumentHook(1));
            handlers.put("installCaCert", new MethodHook.ArgumentHook(1));
            handlers.put("installKeyPair", new MethodHook.ArgumentHook(1));
            handlers.put("isApplicationHidden", new MethodHook.ArgumentHook(1));
            handlers.put("isPackageSuspended", new MethodHook.ArgumentHook(1));
            handlers.put("removeKeyPair", new MethodHook.ArgumentHook(1));
            handlers.put("setApplicationHidden", new MethodHook.ArgumentHook(1));
            handlers.put("setApplicationRestrictions", new MethodHook.ArgumentHook(1));
            handlers.put("setKeepUninstalledPackages", new MethodHook.ArgumentHook(1));
            handlers.put("setPackagesSuspended", new MethodHook.ArgumentHook(1));
            handlers.put("setPermissionGrantState", new MethodHook.ArgumentHook(1));
            handlers.put("setPermissionPolicy", new MethodHook.ArgumentHook(1));
            handlers.put("setUninstallBlocked", new MethodHook.ArgumentHook(1));
            handlers.put("uninstallCaCerts", new MethodHook.ArgumentHook(1));
        }
    }

    /**
     * This is an inner, non-static class, so it can only be created through a DevicePolicyHook
     * instance, as installHandlers does; the same holds for the null and false handlers.
     */
    final class IntResultHandler extends MethodHook {
        private IntResultHandler() {
        }

        /**
         * The byte parameter is ignored; this package-visible constructor only delegates to the
         * private one, a pattern all four handlers share.
         */
        IntResultHandler(byte b) {
            this();
        }

        @Override
        protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context hostContext) {
            setResult(0);
            return true;
        }
    }

    final class NullResultHandler extends MethodHook {
        private NullResultHandler() {
        }

        NullResultHandler(byte b) {
            this();
        }

        @Override
        protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context hostContext) {
            setResult(null);
            return true;
        }
    }

    final class FalseResultHandler extends MethodHook {
        private FalseResultHandler() {
        }

        FalseResultHandler(byte b) {
            this();
        }

        @Override
        protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context hostContext) {
            setResult(false);
            return true;
        }
    }

    /**
     * Unlike the other three handlers this one is static. It presets a null result as
     * NullResultHandler does, and its afterInvoke only forwards to MethodHook.
     */
    static final class RemoveAdminHandler extends MethodHook {
        private RemoveAdminHandler() {
        }

        RemoveAdminHandler(byte b) {
            this();
        }

        @Override
        protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context hostContext) {
            setResult(null);
            return true;
        }

        @Override
        protected final Object afterInvoke(Object receiver, Method method, Object[] args, Object result, Context hostContext) {
            return super.afterInvoke(receiver, method, args, result, hostContext);
        }
    }
}
