/*
 * Resolves PackageUserState by name and declares ctor with no MethodInfo annotation, so no
 * parameter types are listed.
 */
package com.melvabex.sandbox.r.android.content.pm;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.CtorDef;

public class PackageUserState {
    public static Class<?> Class;
    public static CtorDef<Object> ctor;

    static {
        Class = ClassDef.init(PackageUserState.class, "android.content.pm.PackageUserState");
    }
}
