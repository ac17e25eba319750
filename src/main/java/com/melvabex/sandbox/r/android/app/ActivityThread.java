/*
 * Reflective mirror of android.app.ActivityThread and several of its nested classes, each bound by
 * name through ClassDef.init, with fields, methods and constructors held as typed Def objects.
 * Three nested mirrors target the same inner class ProviderClientRecord but declare different
 * constructor signatures, differing in whether the name is a String or a String array and in the
 * holder type. invokeInstallProvider covers the differing installProvider argument counts by
 * branching on Build.VERSION.SDK_INT.
 */
package com.melvabex.sandbox.r.android.app;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.CtorDef;
import com.melvabex.sandbox.r.FieldDef;
import com.melvabex.sandbox.r.MethodDef;
import com.melvabex.sandbox.r.MethodInfo;
import com.melvabex.sandbox.r.MethodReflectionInfo;
import com.melvabex.sandbox.r.StaticFieldDef;
import com.melvabex.sandbox.r.StaticIntFieldDef;
import com.melvabex.sandbox.r.StaticMethodDef;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class ActivityThread {

    public static Class<?> Class = ClassDef.init(ActivityThread.class, "android.app.ActivityThread");

    public static StaticFieldDef<IInterface> sPackageManager;

    public static MethodDef<Object> getPackageInfoNoCheck;

    /**
     * Static, so it is invoked without an instance; StaticMethodDef finds it by this field's name
     * and, lacking an annotation, takes the first method so named.
     */
    public static StaticMethodDef<Object> currentActivityThread;

    public static FieldDef<ArrayList<Application>> mAllApplications;

    public static MethodDef<Object> installProvider;

    public static FieldDef<Map<String, WeakReference<?>>> mPackages;

    public static FieldDef<Map> mProviderMap;

    public static FieldDef<Object> mBoundApplication;

    /**
     * The annotation fixes the overload by its exact parameter classes: IBinder, String, two ints
     * and an Intent.
     */
    @MethodInfo({IBinder.class, String.class, int.class, int.class, Intent.class})
    public static MethodDef<Void> sendActivityResult;

    public static FieldDef<Application> mInitialApplication;

    public static FieldDef<Instrumentation> mInstrumentation;

    public static FieldDef<Map> mActivities;
    public static FieldDef<Handler> mH;
    public static MethodDef<Handler> getHandler;

    /**
     * Mirror of the nested AppBindData class, giving access to its appInfo, processName and info
     * fields.
     */
    public static class AppBindData {
        public static Class<?> Class = ClassDef.init(AppBindData.class, "android.app.ActivityThread$AppBindData");

        public static FieldDef<ApplicationInfo> appInfo;

        public static FieldDef<String> processName;

        public static FieldDef<Object> info;

    }

    public static class ActivityClientRecord {
        public static Class<?> Class = ClassDef.init(ActivityClientRecord.class, "android.app.ActivityThread$ActivityClientRecord");

        public static FieldDef<IBinder> token;

        public static FieldDef<Intent> intent;

        public static FieldDef<ActivityInfo> activityInfo;

        public static FieldDef<android.app.Activity> activity;
    }

    public static class H {
        public static Class<?> Class = ClassDef.init(H.class, "android.app.ActivityThread$H");

        public static StaticIntFieldDef LAUNCH_ACTIVITY;

        public static StaticIntFieldDef RELAUNCH_ACTIVITY;
    }

    /**
     * Mirror of ProviderClientRecord whose constructor takes a single String name, alongside the
     * mName and mProvider fields.
     */
    public static class ProviderClientRecord {
        public static Class<?> Class = ClassDef.init(ProviderClientRecord.class, "android.app.ActivityThread$ProviderClientRecord");

        /**
         * Parameter types are given as names because some are not accessible at compile time; each
         * is resolved with Class.forName.
         */
        @MethodReflectionInfo({
                "android.app.ActivityThread",
                "java.lang.String",
                "android.content.IContentProvider",
                "android.content.ContentProvider"
        })
        public static CtorDef<?> ctor;

        public static FieldDef<String> mName;

        public static FieldDef<IInterface> mProvider;
    }

    /**
     * Mirror of the same inner class bound to a constructor whose second parameter is a String
     * array and whose last is a holder nested in IActivityManager.
     */
    public static class ProviderClientRecordJB {
        public static Class<?> Class = ClassDef.init(ProviderClientRecordJB.class, "android.app.ActivityThread$ProviderClientRecord");

        /**
         * "[Ljava.lang.String;" is the JVM binary name of String[], which Class.forName accepts.
         */
        @MethodReflectionInfo({
                "android.app.ActivityThread",
                "[Ljava.lang.String;",
                "android.content.IContentProvider",
                "android.content.ContentProvider",
                "android.app.IActivityManager$ContentProviderHolder"
        })
        public static CtorDef<?> ctor;

        public static FieldDef<IInterface> mProvider;

        public static FieldDef<Object> mHolder;
    }

    /**
     * Same as ProviderClientRecordJB, except that the last constructor parameter is the top-level
     * android.app.ContentProviderHolder.
     */
    public static class ProviderClientRecordOreo {
        public static Class<?> Class = ClassDef.init(ProviderClientRecordOreo.class, "android.app.ActivityThread$ProviderClientRecord");

        @MethodReflectionInfo({
                "android.app.ActivityThread",
                "[Ljava.lang.String;",
                "android.content.IContentProvider",
                "android.content.ContentProvider",
                "android.app.ContentProviderHolder"
        })
        public static CtorDef<?> ctor;

        public static FieldDef<IInterface> mProvider;

        public static FieldDef<Object> mHolder;
    }

    public static class ProviderKeyJBMR1 {
        public static Class<?> Class = ClassDef.init(ProviderKeyJBMR1.class, "android.app.ActivityThread$ProviderKey");

        /**
         * Constructor taking a String and an int, selected by exact classes.
         */
        @MethodInfo({String.class, int.class})
        public static CtorDef<?> ctor;
    }

    /**
     * At API level 15 and below, installProvider is called with at first and then five more
     * arguments: c, null, info, false and true. Above that level a sixth value, true, is appended.
     * For example, SDK_INT 16 takes the else branch.
     */
    public static Object invokeInstallProvider(Object at, Context c, ProviderInfo info) {
        if (Build.VERSION.SDK_INT <= 15) {
            return installProvider.invoke(at, c, null, info, false, true);
        } else {
            return installProvider.invoke(at, c, null, info, false, true, true);
        }
    }
}
