/*
 * Intercepts the "appwidget" system service so package arguments from hosted code carry the hosted
 * package. Most methods get a PackageArgumentHook, which overwrites the String at a fixed argument
 * position and then lets the real call run. updateAppWidget and updateAppWidgetProvider are
 * swallowed with a null result. getAppWidgetIds is answered with an empty array and never reaches
 * the service.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.Build;
import android.os.IInterface;

import com.melvabex.sandbox.c.client.AltClientImpl;

import java.lang.reflect.Method;

public final class AppWidgetHook extends ServiceHookHandler {
    private static String serviceName20;

    static {
        AppWidgetHook.serviceName20 = "appwidget";
    }

    protected AppWidgetHook(Context context, IInterface service) {
        super(context, service, "appwidget");
    }

    @Override
    protected final boolean shouldInstallHooks() {
        return true;
    }

    @Override
    protected final void installHandlers() {
        // startListening takes its package at position 1; every other PackageArgumentHook here
        // uses position 0.
        this.handlers.put("startListening", new PackageArgumentHook(1));
        this.handlers.put("allocateAppWidgetId", new PackageArgumentHook(0));
        this.handlers.put("hasBindAppWidgetPermission", new PackageArgumentHook(0));
        this.handlers.put("setBindAppWidgetPermission", new PackageArgumentHook(0));
        this.handlers.put("bindAppWidgetIdIfAllowed", new PackageArgumentHook(0));
        // The service never sees the update, and the caller gets null.
        this.handlers.put("updateAppWidget", new UpdateAppWidgetHook(((byte) 0)));
        this.handlers.put("getAppWidgetIds", new AppWidgetIdsHook(((byte) 0)));
        // API 21 and later add the remaining per-package methods. Names already mapped above, such
        // as hasBindAppWidgetPermission, are mapped again to the same position-0 hook.
        if (Build.VERSION.SDK_INT >= 21) {
            this.handlers.put("stopListening", new PackageArgumentHook(0));
            this.handlers.put("deleteAppWidgetId", new PackageArgumentHook(0));
            this.handlers.put("deleteHost", new PackageArgumentHook(0));
            this.handlers.put("getAppWidgetViews", new PackageArgumentHook(0));
            this.handlers.put("getAppWidgetIdsForHost", new PackageArgumentHook(0));
            this.handlers.put("createAppWidgetConfigIntentSender", new PackageArgumentHook(0));
            this.handlers.put("updateAppWidgetIds", new PackageArgumentHook(0));
            this.handlers.put("updateAppWidgetOptions", new PackageArgumentHook(0));
            this.handlers.put("getAppWidgetOptions", new PackageArgumentHook(0));
            this.handlers.put("partiallyUpdateAppWidgetIds", new PackageArgumentHook(0));
            this.handlers.put("notifyAppWidgetViewDataChanged", new PackageArgumentHook(0));
            this.handlers.put("getAppWidgetInfo", new PackageArgumentHook(0));
            this.handlers.put("hasBindAppWidgetPermission", new PackageArgumentHook(0));
            this.handlers.put("setBindAppWidgetPermission", new PackageArgumentHook(0));
            this.handlers.put("bindAppWidgetId", new PackageArgumentHook(0));
            this.handlers.put("bindRemoteViewsService", new PackageArgumentHook(0));
            this.handlers.put("unbindRemoteViewsService", new PackageArgumentHook(0));
            this.handlers.put("updateAppWidgetProvider", new UpdateAppWidgetHook(((byte) 0)));
        }
    }

    /**
     * Answers every call with a new zero-length int array, so callers see no widget ids and the
     * service is never asked.
     */
    static final class AppWidgetIdsHook extends MethodHook {

        private AppWidgetIdsHook() {}

        AppWidgetIdsHook(byte b) {
            this();
        }

        @Override
        protected final boolean beforeInvoke(Object receiver, Method method,
                                             Object[] args, Context context) {

            super.setResult(new int[0]);
            return true;
        }
    }

    static final class UpdateAppWidgetHook extends MethodHook {

        private UpdateAppWidgetHook() {}

        UpdateAppWidgetHook(byte b) {
            this();
        }

        @Override
        protected final boolean beforeInvoke(Object receiver, Method method,
                                             Object[] args, Context context) {

            super.setResult(null);
            return true;
        }
    }

    /**
     * Unlike MethodHook.ArgumentHook, this hook has no count-from-the-end form, leaves null
     * arguments alone, and writes the hosted package rather than the context's package name.
     */
    static final class PackageArgumentHook extends MethodHook {
        private int argIndex;

        public PackageArgumentHook(int argIndex) {
            super();
            this.argIndex = argIndex;
        }

        @Override
        protected final boolean beforeInvoke(Object receiver, Method method,
                                             Object[] args, Context context) {

            // Only a String at that position is replaced. A null, an out-of-range position or
            // another type leaves args untouched. The real call still runs, because the default
            // beforeInvoke returns false.
            if (args != null && args.length > this.argIndex && args[this.argIndex] instanceof String) {
                args[this.argIndex] = AltClientImpl.getHostedPackage();
            }

            return super.beforeInvoke(receiver, method, args, context);
        }
    }
}
