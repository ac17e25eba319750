/*
 * Mirror of android.app.LoadedApk exposing just the mDisplayAdjustments field, left untyped.
 */
package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class LoadedApkKitkat {

    public static Class<?> Class = ClassDef.init(LoadedApkKitkat.class, "android.app.LoadedApk");

    public static FieldDef mDisplayAdjustments;
}
