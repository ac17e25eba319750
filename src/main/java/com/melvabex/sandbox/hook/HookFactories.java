package com.melvabex.sandbox.hook;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.IPackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ServiceManager;
import android.provider.MediaStore;

import com.melvabex.sandbox.r.android.app.ActivityManagerNative;
import com.melvabex.sandbox.r.android.app.ActivityManagerOreo;
import com.melvabex.sandbox.r.android.app.ActivityThread;
import com.melvabex.sandbox.r.android.app.ApplicationPackageManager;
import com.melvabex.sandbox.r.android.app.AppOpsManager;
import com.melvabex.sandbox.r.android.app.JobSchedulerImpl;
import com.melvabex.sandbox.r.android.hardware.display.DisplayManagerGlobal;
import com.melvabex.sandbox.r.android.location.LocationManager;
import com.melvabex.sandbox.r.android.media.AudioManager;
import com.melvabex.sandbox.r.android.util.Singleton;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Builds the service hooks of a process and puts each proxy where the framework finds the
 * service: the ServiceManager cache and the managers' own cached interfaces.
 */
public final class HookFactories {

    public interface ServiceFactory {
        ServiceHookHandler createHook(Context context, IBinder binder);
    }

    public static void installHostHooks(Context context) {
        install(context, "mount", new StorageServiceFactory());
    }

    public static void installClientHooks(Context context) {
        installActivityManager(context);
        install(context, "mount", new StorageServiceFactory());
        install(context, Context.ALARM_SERVICE, (c, b) -> new AlarmHook(c, asInterface(b)));
        install(context, Context.APPWIDGET_SERVICE, (c, b) -> new AppWidgetHook(c, asInterface(b)));
        install(context, Context.DEVICE_POLICY_SERVICE, (c, b) -> new DevicePolicyHook(c, asInterface(b)));
        install(context, Context.MEDIA_ROUTER_SERVICE, (c, b) -> new MediaRouterHook(c, asInterface(b)));
        install(context, "persistent_data_block", (c, b) -> new PersistentDataBlockServiceHook(c, asInterface(b)));
        ServiceHookHandler hook = install(context, Context.NOTIFICATION_SERVICE, (c, b) -> new NotificationServiceHook(c, asInterface(b)));
        if (hook != null) {
            setField(NotificationManager.class, null, "sService", hook.getProxy());
        }
        hook = install(context, Context.APP_OPS_SERVICE, (c, b) -> new AppOpsHook(c, asInterface(b)));
        if (hook != null && AppOpsManager.Class != null) {
            setField(AppOpsManager.Class, null, "sService", hook.getProxy());
            AppOpsManager.mService.set(context.getSystemService(Context.APP_OPS_SERVICE), hook.getProxy());
        }
        hook = install(context, Context.AUDIO_SERVICE, (c, b) -> new AudioHook(c, asInterface(b)));
        if (hook != null && AudioManager.sService != null) {
            AudioManager.sService.set(hook.getProxy());
        }
        hook = install(context, Context.DISPLAY_SERVICE, (c, b) -> new DisplayHook(c, asInterface(b)));
        if (hook != null && DisplayManagerGlobal.Class != null) {
            DisplayManagerGlobal.mDm.set(DisplayManagerGlobal.getInstance.invoke(), hook.getProxy());
        }
        hook = install(context, Context.LOCATION_SERVICE, (c, b) -> new LocationManagerHook(c, asInterface(b)));
        if (hook != null && LocationManager.Class != null) {
            LocationManager.mService.set(context.getSystemService(Context.LOCATION_SERVICE), hook.getProxy());
        }
        if (Build.VERSION.SDK_INT >= 21) {
            hook = install(context, Context.JOB_SCHEDULER_SERVICE, (c, b) -> new JobSchedulerHook(c, asInterface(b)));
            if (hook != null && JobSchedulerImpl.Class != null) {
                JobSchedulerImpl.mBinder.set(context.getSystemService(Context.JOB_SCHEDULER_SERVICE), hook.getProxy());
            }
            installPackageInstaller(context);
        }
    }

    public static IInterface wrapProvider(Context context, String authority, IInterface provider) {
        ContentProviderHook hook = MediaStore.AUTHORITY.equals(authority) ? new MediaStoreHook(context, provider) : new ContentProviderHook(context, provider);
        return hook.getProxy();
    }

    public static IInterface wrapProviderForHost(Context context, String pkg, IInterface provider) {
        return new ContentProviderHook2(context, provider, pkg).getProxy();
    }

    /** IActivityManager sits in a Singleton (ActivityManager from O, ActivityManagerNative before). */
    private static void installActivityManager(Context context) {
        try {
            Object singleton = ActivityManagerOreo.Class != null ? ActivityManagerOreo.IActivityManagerSingleton.get() : ActivityManagerNative.gDefault.get();
            IInterface original = (IInterface) Singleton.get.invoke(singleton);
            if (original == null) {
                return;
            }
            ServiceHookHandler hook = new ActivityManagerHook(context, original);
            Singleton.mInstance.set(singleton, hook.getProxy());
            putService(Context.ACTIVITY_SERVICE, hook.getBinder());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /** IPackageInstaller is handed out by IPackageManager.getPackageInstaller, which is hooked to answer the proxy. */
    private static void installPackageInstaller(Context context) {
        try {
            IPackageManager pm = android.app.ActivityThread.getPackageManager();
            ServiceHookHandler installer = new PackageInstallerServiceHook(context, pm.getPackageInstaller());
            ServiceHookHandler hook = new ServiceHookHandler(context, pm, "package") {
                @Override
                protected boolean shouldInstallHooks() {
                    return true;
                }

                @Override
                protected void installHandlers() {
                    handlers.put("getPackageInstaller", new MethodHook.ResultHook(installer.getProxy()));
                }
            };
            ActivityThread.sPackageManager.set(hook.getProxy());
            ApplicationPackageManager.mPM.set(context.getPackageManager(), hook.getProxy());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static ServiceHookHandler install(Context context, String name, ServiceFactory factory) {
        try {
            IBinder binder = ServiceManager.getService(name);
            if (binder != null) {
                ServiceHookHandler hook = factory.createHook(context, binder);
                putService(name, hook.getBinder());
                return hook;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Stub.asInterface of the interface the binder names. */
    private static IInterface asInterface(IBinder binder) {
        try {
            return (IInterface) Class.forName(binder.getInterfaceDescriptor() + "$Stub")
                    .getMethod("asInterface", IBinder.class).invoke(null, binder);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void putService(String name, IBinder binder) throws Exception {
        Field f = ServiceManager.class.getDeclaredField("sCache");
        f.setAccessible(true);
        ((Map<String, IBinder>) f.get(null)).put(name, binder);
    }

    private static void setField(Class<?> cls, Object obj, String name, Object value) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            f.set(obj, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
