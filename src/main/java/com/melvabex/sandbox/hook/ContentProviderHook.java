package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.Build;
import android.os.IInterface;

import com.melvabex.sandbox.utilities.MachineUtils;

/**
 * Hook for a content provider binder: the calling package in the first argument of the provider
 * methods below is rewritten by the hook createArgumentHook gives.
 */
public class ContentProviderHook extends ServiceHookHandler {
    private static String providerName = "ContentProvider";

    public ContentProviderHook(Context context, IInterface iInterface) {
        super(context, iInterface, providerName);
    }

    protected MethodHook createArgumentHook() {
        return MethodHook.forFirstArgument();
    }

    @Override
    protected void installHandlers() {
        handlers.put("query", createArgumentHook());
        handlers.put("insert", createArgumentHook());
        handlers.put("bulkInsert", createArgumentHook());
        handlers.put("delete", createArgumentHook());
        handlers.put("update", createArgumentHook());
        handlers.put("openFile", createArgumentHook());
        handlers.put("openAssetFile", createArgumentHook());
        handlers.put("applyBatch", createArgumentHook());
        // "call" is hooked only from API 18, and "refresh" only when MachineUtils reports Android
        // O. Every other listed method is hooked on all levels.
        if (Build.VERSION.SDK_INT >= 18) {
            handlers.put("call", createArgumentHook());
        }
        handlers.put("canonicalize", createArgumentHook());
        handlers.put("uncanonicalize", createArgumentHook());
        handlers.put("openTypedAssetFile", createArgumentHook());
        if (MachineUtils.isAndroid_O()) {
            handlers.put("refresh", createArgumentHook());
        }
    }

    @Override
    protected boolean shouldInstallHooks() {
        return true;
    }
}
