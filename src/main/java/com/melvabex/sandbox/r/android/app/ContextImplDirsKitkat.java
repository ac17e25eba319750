/*
 * Mirror of android.app.ContextImpl exposing the mExternalFilesDirs and mExternalCacheDirs fields,
 * each typed as a File array.
 */
package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

import java.io.File;

public class ContextImplDirsKitkat {

    public static Class<?> Class = ClassDef.init(ContextImplDirsKitkat.class, "android.app.ContextImpl");

    public static FieldDef<File[]> mExternalFilesDirs;

    public static FieldDef<File[]> mExternalCacheDirs;
}
