package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wrapper for a binder known by its descriptor: every call of the interface goes through one
 * MethodHook, which works with two contexts.
 */
public abstract class DualContextHook extends ServiceHookHandler {
    public final Context hostContext;
    protected MethodHook methodHook;

    protected DualContextHook(Context context, Context hostContext, IInterface iface, String descriptor) {
        super(context, iface, descriptor);
        this.hostContext = hostContext;
    }

    @Override
    MethodHook hookFor(Method method) {
        return method.getDeclaringClass() == Object.class ? null : methodHook;
    }

    @Override
    protected boolean shouldInstallHooks() {
        return false;
    }

    @Override
    protected void installHandlers() {
    }
}
