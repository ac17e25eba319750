/*
 * Resolves the framework IPackageDataObserver by name; the annotation on onRemoveCompleted lists
 * its parameter types, a String followed by a boolean.
 */
package com.melvabex.sandbox.r.android.content.pm;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodDef;
import com.melvabex.sandbox.r.MethodInfo;

public class IPackageDataObserver {
    public static Class<?> Class;
    @MethodInfo({String.class, boolean.class})
    public static MethodDef<Void> onRemoveCompleted;

    static {
        Class = ClassDef.init(IPackageDataObserver.class, "android.content.pm.IPackageDataObserver");
    }
}
