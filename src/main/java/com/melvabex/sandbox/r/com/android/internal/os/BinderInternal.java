/*
 * Mirrors com.android.internal.os.BinderInternal with two static method handles: one returning an
 * IBinder, the other typed Void because it yields no result.
 */
package com.melvabex.sandbox.r.com.android.internal.os;

import android.os.IBinder;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.StaticMethodDef;

public class BinderInternal {
    public static Class<?> Class;
    static {
        Class = ClassDef.init(BinderInternal.class, "com.android.internal.os.BinderInternal");
    }

    public static StaticMethodDef<IBinder> getContextObject;
    public static StaticMethodDef<Void> joinThreadPool;
}
