package com.melvabex.sandbox.r.android.content.pm;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.StaticFieldDef;

/**
 * From API 33 the parser takes a FrameworkPackageUserState; DEFAULT replaces new PackageUserState().
 */
public class PackageUserStateTiramisu {
    public static Class<?> Class = ClassDef.init(PackageUserStateTiramisu.class, "android.content.pm.pkg.FrameworkPackageUserState");

    public static StaticFieldDef<Object> DEFAULT;
}
