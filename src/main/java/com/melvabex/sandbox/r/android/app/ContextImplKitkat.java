/*
 * Mirror of android.app.ContextImpl exposing mOpPackageName as a String and mDisplayAdjustments as
 * an untyped FieldDef.
 */
package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class ContextImplKitkat {

    public static Class<?> Class = ClassDef.init(ContextImplKitkat.class, "android.app.ContextImpl");

    public static FieldDef mDisplayAdjustments;

    public static FieldDef<String> mOpPackageName;
}
