/*
 * Mirrors the internal class com.android.internal.content.ReferrerIntent and declares one
 * constructor handle whose instances are typed as Intent.
 */
package com.melvabex.sandbox.r.com.android.internal.content;

import android.content.Intent;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.CtorDef;
import com.melvabex.sandbox.r.MethodInfo;

public class ReferrerIntent {
    public static Class<?> Class;

    static {
        Class = ClassDef.init(ReferrerIntent.class, "com.android.internal.content.ReferrerIntent");
    }

    /**
     * Selects the constructor overload that takes an Intent followed by a String, in that order.
     */
    @MethodInfo({ Intent.class, String.class })
    public static CtorDef<Intent> ctor;
}
