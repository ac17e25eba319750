/*
 * Intercepts calls on the "alarm" system service, mapping set, setTime and setTimeZone to
 * MethodHook subclasses in installHandlers. Above API 23, set has its first String argument
 * replaced with the hosted package and any WorkSource argument nulled. At API 23 and below, set
 * only has its WorkSource nulled. In both cases the real call then runs with the edited arguments.
 * setTime and setTimeZone never reach the service and get a fixed result instead.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.Build;
import android.os.IInterface;
import android.os.WorkSource;

import com.melvabex.sandbox.c.client.AltClientImpl;

import java.lang.reflect.Method;

public final class AlarmHook extends ServiceHookHandler {
    private static String serviceName18;

    static {
        AlarmHook.serviceName18 = "alarm";
    }

    protected AlarmHook(Context context, IInterface original) {
        super(context, original, "alarm");
    }

    @Override
    protected final boolean shouldInstallHooks() {
        return true;
    }

    @Override
    protected final void installHandlers() {
        // SDK_INT > 23 means API 24 and up take the package-rewriting variant.
        if (Build.VERSION.SDK_INT > 23) {
            this.handlers.put("set", new SetWithPackageHook(((byte) 0)));
        } else {
            this.handlers.put("set", new WorkSourceHook(((byte) 0)));
        }
        this.handlers.put("setTime", new SetTimeHook(((byte) 0)));
        this.handlers.put("setTimeZone", new SetTimeZoneHook(((byte) 0)));
    }

    final class SetWithPackageHook extends MethodHook {

        private SetWithPackageHook() {}

        /**
         * The byte parameter is ignored; this constructor gives the outer class a non-private way
         * to build the hook.
         */
        SetWithPackageHook(byte b) {
            this();
        }

        @Override
        protected final boolean beforeInvoke(Object receiver, Method method,
                                             Object[] args, Context context) {

            // The search for a String argument starts at position 0. A negative index is treated
            // as not found, and the arguments are left as they are.
            int packageIndex = ServiceHookHandler.indexOfInstance(args, String.class, 0);
            if (packageIndex >= 0) {
                args[packageIndex] = AltClientImpl.getHostedPackage();
            }

            int workSourceIndex = ServiceHookHandler.indexOfInstance(args, WorkSource.class, 0);
            if (workSourceIndex >= 0) {
                // The service receives a null WorkSource in place of the caller's.
                args[workSourceIndex] = null;
            }

            // Returning false lets MethodHook.invoke call the real service with the edited
            // arguments.
            return false;
        }
    }

    final class WorkSourceHook extends MethodHook {

        private WorkSourceHook() {}

        WorkSourceHook(byte b) {
            this();
        }

        @Override
        protected final boolean beforeInvoke(Object receiver, Method method,
                                             Object[] args, Context context) {

            int workSourceIndex = ServiceHookHandler.indexOfInstance(args, WorkSource.class, 0);
            if (workSourceIndex >= 0) {
                args[workSourceIndex] = null;
            }

            return false;
        }
    }

    final class SetTimeHook extends MethodHook {

        private SetTimeHook() {}

        SetTimeHook(byte b) {
            this();
        }

        @Override
        protected final boolean beforeInvoke(Object receiver, Method method,
                                             Object[] args, Context context) {

            Object result;
            // API 21 and later get Boolean false as the result, older releases get null. In either
            // case the real setTime is never called.
            if (Build.VERSION.SDK_INT >= 21) {
                result = false;
            } else {
                result = null;
            }

            super.setResult(result);
            // Returning true after setResult makes invoke return the result without calling the
            // service.
            return true;
        }
    }

    final class SetTimeZoneHook extends MethodHook {

        private SetTimeZoneHook() {}

        SetTimeZoneHook(byte b) {
            this();
        }

        @Override
        protected final boolean beforeInvoke(Object receiver, Method method,
                                             Object[] args, Context context) {

            // The service is never called, so the time zone is not changed and the caller gets
            // null.
            super.setResult(null);
            return true;
        }
    }
}
