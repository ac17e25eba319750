package com.melvabex.sandbox.r.android.content.pm;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.util.DisplayMetrics;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.CtorDef;
import com.melvabex.sandbox.r.MethodDef;
import com.melvabex.sandbox.r.MethodInfo;
import com.melvabex.sandbox.r.MethodReflectionInfo;
import com.melvabex.sandbox.r.StaticMethodDef;

import java.io.File;

/**
 * API 17-20: components take a PackageUserState and the user id.
 */
public class PackageParserJellyBean17 {
    public static Class<?> Class = ClassDef.init(PackageParserJellyBean17.class, "android.content.pm.PackageParser");

    @MethodInfo(String.class)
    public static CtorDef<Object> ctor;

    @MethodInfo({File.class, String.class, DisplayMetrics.class, int.class})
    public static MethodDef<Object> parsePackage;

    @MethodReflectionInfo({"android.content.pm.PackageParser$Package", "[I", "int", "long", "long", "java.util.HashSet", "android.content.pm.PackageUserState"})
    public static StaticMethodDef<PackageInfo> generatePackageInfo;

    @MethodReflectionInfo({"android.content.pm.PackageParser$Activity", "int", "android.content.pm.PackageUserState", "int"})
    public static StaticMethodDef<ActivityInfo> generateActivityInfo;

    @MethodReflectionInfo({"android.content.pm.PackageParser$Service", "int", "android.content.pm.PackageUserState", "int"})
    public static StaticMethodDef<ServiceInfo> generateServiceInfo;

    @MethodReflectionInfo({"android.content.pm.PackageParser$Provider", "int", "android.content.pm.PackageUserState", "int"})
    public static StaticMethodDef<ProviderInfo> generateProviderInfo;

    @MethodReflectionInfo({"android.content.pm.PackageParser$Package", "int", "android.content.pm.PackageUserState"})
    public static StaticMethodDef<ApplicationInfo> generateApplicationInfo;

    @MethodReflectionInfo({"android.content.pm.PackageParser$Package", "int"})
    public static MethodDef<Object> collectCertificates;
}
