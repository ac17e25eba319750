package com.melvabex.sandbox.r.android.content.pm;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.CtorDef;
import com.melvabex.sandbox.r.MethodDef;
import com.melvabex.sandbox.r.MethodInfo;
import com.melvabex.sandbox.r.MethodReflectionInfo;
import com.melvabex.sandbox.r.StaticMethodDef;

import java.io.File;

/**
 * API 33 on: the user state is a FrameworkPackageUserState and collectCertificates(Package, boolean skipVerify) is static.
 */
public class PackageParserTiramisu {
    public static Class<?> Class = ClassDef.init(PackageParserTiramisu.class, "android.content.pm.PackageParser");

    public static CtorDef<Object> ctor;

    @MethodInfo({File.class, int.class})
    public static MethodDef<Object> parsePackage;

    @MethodReflectionInfo({"android.content.pm.PackageParser$Package", "[I", "int", "long", "long", "java.util.Set", "android.content.pm.pkg.FrameworkPackageUserState"})
    public static StaticMethodDef<PackageInfo> generatePackageInfo;

    @MethodReflectionInfo({"android.content.pm.PackageParser$Activity", "int", "android.content.pm.pkg.FrameworkPackageUserState", "int"})
    public static StaticMethodDef<ActivityInfo> generateActivityInfo;

    @MethodReflectionInfo({"android.content.pm.PackageParser$Service", "int", "android.content.pm.pkg.FrameworkPackageUserState", "int"})
    public static StaticMethodDef<ServiceInfo> generateServiceInfo;

    @MethodReflectionInfo({"android.content.pm.PackageParser$Provider", "int", "android.content.pm.pkg.FrameworkPackageUserState", "int"})
    public static StaticMethodDef<ProviderInfo> generateProviderInfo;

    @MethodReflectionInfo({"android.content.pm.PackageParser$Package", "int", "android.content.pm.pkg.FrameworkPackageUserState"})
    public static StaticMethodDef<ApplicationInfo> generateApplicationInfo;

    @MethodReflectionInfo({"android.content.pm.PackageParser$Package", "boolean"})
    public static StaticMethodDef<Void> collectCertificates;
}
