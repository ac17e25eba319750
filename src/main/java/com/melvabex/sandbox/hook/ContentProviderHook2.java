package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.Build;
import android.os.IInterface;

import com.melvabex.sandbox.utilities.MachineUtils;

import java.lang.reflect.Method;

/**
 * Hook for a content provider binder. It stores the package name passed to the constructor and
 * writes it into the first argument of every provider method listed below.
 */
final class ContentProviderHook2 extends ServiceHookHandler {
    private String packageName;
    private static String providerName = "ContentProvider";

    public ContentProviderHook2(Context context, IInterface iInterface, String remotePackageName) {
        super(context, iInterface, providerName);
        this.packageName = remotePackageName;
    }

    // Replaces the calling package argument of provider calls with the stored package name.
    final class PackageNameArgHook extends MethodHook {
        private ContentProviderHook2 owner;

        private PackageNameArgHook() {
            this.owner = ContentProviderHook2.this;
        }

        @Override
        protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context hostContext) {
            if (args != null && args.length > 0) {
                // Only a null or String first argument is overwritten. Calls with a null or empty
                // argument array, or a first argument of another type, pass through unchanged.
                if (args[0] == null || args[0] instanceof String) {
                    args[0] = this.owner.packageName;
                }
            }
            return super.beforeInvoke(receiver, method, args, hostContext);
        }
    }

    @Override
    protected final void installHandlers() {
        handlers.put("query", new PackageNameArgHook());
        handlers.put("insert", new PackageNameArgHook());
        handlers.put("bulkInsert", new PackageNameArgHook());
        handlers.put("delete", new PackageNameArgHook());
        handlers.put("update", new PackageNameArgHook());
        handlers.put("openFile", new PackageNameArgHook());
        handlers.put("openAssetFile", new PackageNameArgHook());
        handlers.put("applyBatch", new PackageNameArgHook());
        // "call" is hooked only from API 18, and "refresh" only when MachineUtils reports Android
        // O. Every other listed method is hooked on all levels.
        if (Build.VERSION.SDK_INT >= 18) {
            handlers.put("call", new PackageNameArgHook());
        }
        handlers.put("canonicalize", new PackageNameArgHook());
        handlers.put("uncanonicalize", new PackageNameArgHook());
        handlers.put("openTypedAssetFile", new PackageNameArgHook());
        if (MachineUtils.isAndroid_O()) {
            handlers.put("refresh", new PackageNameArgHook());
        }
    }

    @Override
    protected final boolean shouldInstallHooks() {
        return true;
    }
}
