/*
 * Resolves PackageManager by name and declares getPackageInfo returning PackageInfo, with a String
 * and an int parameter as its MethodInfo annotation lists.
 */
package com.melvabex.sandbox.r.android.content.pm;

import android.content.pm.PackageInfo;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodDef;
import com.melvabex.sandbox.r.MethodInfo;

public class PackageManager {
    public static Class<?> Class;
    @MethodInfo({String.class, int.class})
    public static MethodDef<PackageInfo> getPackageInfo;

    static {
        Class = ClassDef.init(PackageManager.class, "android.content.pm.PackageManager");
    }
}
