/*
 * Mirror of android.app.LoadedApk and its nested dispatcher classes, bound by name. It exposes
 * directory, class-loader and ApplicationInfo fields, the makeApplication and getClassLoader
 * methods, and the per-Context maps of registered services and receivers. The nested mirrors reach
 * from a dispatcher to its ServiceConnection or BroadcastReceiver, and from InnerConnection back
 * to its dispatcher through a WeakReference.
 */
package com.melvabex.sandbox.r.android.app;

import android.app.Application;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.IInterface;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;
import com.melvabex.sandbox.r.MethodDef;
import com.melvabex.sandbox.r.MethodInfo;

import java.lang.ref.WeakReference;
import java.util.Map;

public class LoadedApk {

    public static Class<?> Class = ClassDef.init(LoadedApk.class, "android.app.LoadedApk");

    public static FieldDef<String> mAppDir;

    public static FieldDef<String> mResDir;

    public static FieldDef<ClassLoader> mClassLoader;

    public static FieldDef<ClassLoader> mBaseClassLoader;

    public static FieldDef<ApplicationInfo> mApplicationInfo;

    /**
     * Overload chosen by its boolean and Instrumentation parameters; results are cast to
     * Application.
     */
    @MethodInfo({boolean.class, Instrumentation.class})
    public static MethodDef<Application> makeApplication;

    /**
     * Keyed first by Context, then by ServiceConnection; the inner values are left as wildcards.
     */
    public static FieldDef<Map<Context, Map<ServiceConnection, ?>>> mServices;

    public static FieldDef<Map<Context, Map<BroadcastReceiver, ?>>> mReceivers;

    public static MethodDef<ClassLoader> getClassLoader;

    public static class ReceiverDispatcher {
        public static Class<?> Class = ClassDef.init(ReceiverDispatcher.class, "android.app.LoadedApk$ReceiverDispatcher");
        public static MethodDef<IInterface> getIIntentReceiver;
        public static FieldDef<BroadcastReceiver> mReceiver;
    }

    public static class ServiceDispatcher {
        public static Class<?> Class = ClassDef.init(ServiceDispatcher.class, "android.app.LoadedApk$ServiceDispatcher");
        public static FieldDef<ServiceConnection> mConnection;
        public static FieldDef<Context> mContext;

        /**
         * Three levels deep: the binder-side connection object, whose mDispatcher field holds its
         * ServiceDispatcher only weakly.
         */
        public static class InnerConnection {
            public static Class<?> Class = ClassDef.init(InnerConnection.class, "android.app.LoadedApk$ServiceDispatcher$InnerConnection");
            public static FieldDef<WeakReference> mDispatcher;
        }
    }
}
