/*
 * Holds just the Class returned by ClassDef.init for IPackageManager, named by string.
 */
package com.melvabex.sandbox.r.android.content.pm;

import com.melvabex.sandbox.r.ClassDef;

public class IPackageManager {
    public static Class<?> Class;

    static {
        Class = ClassDef.init(IPackageManager.class, "android.content.pm.IPackageManager");
    }
}
