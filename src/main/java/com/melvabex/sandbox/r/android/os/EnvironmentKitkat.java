/*
 * Reflection handles on Environment, bound by name. They cover static methods that each take one
 * String and return a File array, alongside two static String constants.
 */
package com.melvabex.sandbox.r.android.os;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodInfo;
import com.melvabex.sandbox.r.StaticFieldDef;
import com.melvabex.sandbox.r.StaticMethodDef;

import java.io.File;

public class EnvironmentKitkat {
    public static Class<?> Class = ClassDef.init(EnvironmentKitkat.class, "android.os.Environment");
    @MethodInfo(String.class)
    public static StaticMethodDef<File[]> buildExternalStorageAppFilesDirs;
    @MethodInfo(String.class)
    public static StaticMethodDef<File[]> buildExternalStorageAppCacheDirs;
    public static StaticFieldDef<String> DIR_CACHE;
    public static StaticFieldDef<String> DIR_FILES;
}
