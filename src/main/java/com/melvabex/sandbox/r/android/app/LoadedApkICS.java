/*
 * Mirror of android.app.LoadedApk exposing just the mCompatibilityInfo field, left untyped.
 */
package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class LoadedApkICS {

    public static Class<?> Class = ClassDef.init(LoadedApkICS.class, "android.app.LoadedApk");

    public static FieldDef mCompatibilityInfo;
}
