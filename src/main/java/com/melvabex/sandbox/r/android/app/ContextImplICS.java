/*
 * Mirror of android.app.ContextImpl exposing single-File fields, unlike the array fields declared
 * in ContextImplDirsKitkat.
 */
package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

import java.io.File;

public class ContextImplICS {

    public static Class<?> Class = ClassDef.init(ContextImplICS.class, "android.app.ContextImpl");

    public static FieldDef<File> mExternalFilesDir;

    public static FieldDef<File> mExternalCacheDir;
}
