package com.melvabex.sandbox.r.android.content.pm;

import android.content.pm.ApplicationInfo;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class ApplicationInfoL {
    public static Class<?> Class = ClassDef.init(ApplicationInfoL.class, ApplicationInfo.class);
    public static FieldDef<String> scanSourceDir;
    public static FieldDef<String> scanPublicSourceDir;
    public static FieldDef<String[]> splitSourceDirs;
    public static FieldDef<String[]> splitPublicSourceDirs;
}
