/*
 * Another mirror of android.app.ContextImpl, declaring just the String field mOpPackageName.
 */
package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class ContextImplNougat {

    public static Class<?> Class = ClassDef.init(ContextImplNougat.class, "android.app.ContextImpl");

    public static FieldDef<String> mOpPackageName;
}
