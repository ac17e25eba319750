package com.melvabex.sandbox.r.android.content.pm;

import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.CtorDef;
import com.melvabex.sandbox.r.FieldDef;
import com.melvabex.sandbox.r.MethodDef;
import com.melvabex.sandbox.r.MethodInfo;
import com.melvabex.sandbox.r.MethodReflectionInfo;
import com.melvabex.sandbox.r.StaticMethodDef;

import java.io.File;
import java.util.List;

/**
 * The API 14-15 parser; later shapes are PackageParserJellyBean, JellyBean17, Lollipop,
 * Lollipop22, Marshmallow and Tiramisu. The nested mirrors hold what every generation shares.
 */
public class PackageParser {
    public static Class<?> Class = ClassDef.init(PackageParser.class, "android.content.pm.PackageParser");

    @MethodInfo(String.class)
    public static CtorDef<Object> ctor;

    @MethodInfo({File.class, String.class, DisplayMetrics.class, int.class})
    public static MethodDef<Object> parsePackage;

    @MethodReflectionInfo({"android.content.pm.PackageParser$Package", "[I", "int", "long", "long"})
    public static StaticMethodDef<PackageInfo> generatePackageInfo;

    @MethodReflectionInfo({"android.content.pm.PackageParser$Activity", "int"})
    public static StaticMethodDef<ActivityInfo> generateActivityInfo;

    @MethodReflectionInfo({"android.content.pm.PackageParser$Service", "int"})
    public static StaticMethodDef<ServiceInfo> generateServiceInfo;

    @MethodReflectionInfo({"android.content.pm.PackageParser$Provider", "int"})
    public static StaticMethodDef<ProviderInfo> generateProviderInfo;

    @MethodReflectionInfo({"android.content.pm.PackageParser$Package", "int"})
    public static StaticMethodDef<ApplicationInfo> generateApplicationInfo;

    @MethodReflectionInfo({"android.content.pm.PackageParser$Package", "int"})
    public static MethodDef<Boolean> collectCertificates;

    /**
     * Members present on every generation; the signature field is in PackageICS or PackagePie.
     */
    public static class Package {
        public static Class<?> Class = ClassDef.init(Package.class, "android.content.pm.PackageParser$Package");
        public static FieldDef<String> packageName;
        public static FieldDef<Integer> mVersionCode;
        public static FieldDef<String> mSharedUserId;
        public static FieldDef<Bundle> mAppMetaData;
        public static FieldDef<List> activities;
        public static FieldDef<List> receivers;
        public static FieldDef<List> services;
        public static FieldDef<List> providers;
        public static FieldDef<List> permissions;
        public static FieldDef<List> permissionGroups;
        public static FieldDef<List<String>> requestedPermissions;
        public static FieldDef<List<String>> protectedBroadcasts;
    }

    /**
     * Up to API 27 the package holds its signatures directly.
     */
    public static class PackageICS {
        public static Class<?> Class = ClassDef.init(PackageICS.class, "android.content.pm.PackageParser$Package");
        public static FieldDef<Signature[]> mSignatures;
    }

    /**
     * From API 28 the signatures sit in a SigningDetails.
     */
    public static class PackagePie {
        public static Class<?> Class = ClassDef.init(PackagePie.class, "android.content.pm.PackageParser$Package");
        public static FieldDef<Object> mSigningDetails;
    }

    public static class SigningDetails {
        public static Class<?> Class = ClassDef.init(SigningDetails.class, "android.content.pm.PackageParser$SigningDetails");

        /**
         * (Signature[], int signatureSchemeVersion).
         */
        @MethodInfo({Signature[].class, int.class})
        public static CtorDef<Object> ctor;
    }

    public static class Component {
        public static Class<?> Class = ClassDef.init(Component.class, "android.content.pm.PackageParser$Component");
        public static FieldDef<String> className;
        public static FieldDef<List<IntentFilter>> intents;
    }

    public static class Activity {
        public static Class<?> Class = ClassDef.init(Activity.class, "android.content.pm.PackageParser$Activity");
        public static FieldDef<ActivityInfo> info;
    }

    public static class Service {
        public static Class<?> Class = ClassDef.init(Service.class, "android.content.pm.PackageParser$Service");
        public static FieldDef<ServiceInfo> info;
    }

    public static class Provider {
        public static Class<?> Class = ClassDef.init(Provider.class, "android.content.pm.PackageParser$Provider");
        public static FieldDef<ProviderInfo> info;
    }

    public static class Permission {
        public static Class<?> Class = ClassDef.init(Permission.class, "android.content.pm.PackageParser$Permission");
        public static FieldDef<PermissionInfo> info;
    }

    public static class PermissionGroup {
        public static Class<?> Class = ClassDef.init(PermissionGroup.class, "android.content.pm.PackageParser$PermissionGroup");
        public static FieldDef<PermissionGroupInfo> info;
    }
}
