/*
 * Hooks the "media_router" service, so that registerClientAsUser calls have their argument at
 * index 1 rewritten by MethodHook.ArgumentHook on every SDK level.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

public final class MediaRouterHook extends ServiceHookHandler {
    private static final String mediaRouterName = "media_router";

    protected MediaRouterHook(Context context, IInterface iInterface) {
        super(context, iInterface, mediaRouterName);
    }

    @Override
    protected final void installHandlers() {
        handlers.put("registerClientAsUser", new MethodHook.ArgumentHook(1));
    }

    @Override
    protected final boolean shouldInstallHooks() {
        return true;
    }
}
