/*
 * Mirrors com.android.internal.os.RuntimeInit and declares a handle for its static
 * mApplicationObject field, typed as IBinder.
 */
package com.melvabex.sandbox.r.com.android.internal.os;

import android.os.IBinder;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.StaticFieldDef;

public class RuntimeInit {
    public static Class<?> Class;
    static {
        Class = ClassDef.init(RuntimeInit.class, "com.android.internal.os.RuntimeInit");
    }

    public static StaticFieldDef<IBinder> mApplicationObject;
}
