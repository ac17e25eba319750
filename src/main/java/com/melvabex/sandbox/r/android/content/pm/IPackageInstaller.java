/*
 * Holds only the Class that ClassDef.init returns for IPackageInstaller, looked up by name.
 */
package com.melvabex.sandbox.r.android.content.pm;

import com.melvabex.sandbox.r.ClassDef;

public class IPackageInstaller {
    public static Class<?> Class;

    static {
        Class = ClassDef.init(IPackageInstaller.class, "android.content.pm.IPackageInstaller");
    }
}
