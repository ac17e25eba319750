/*
 * Routes every call on the health data interface through HealthCallHook, which rewrites package
 * names before the call goes on. Each String argument equal to the host context's package name is
 * replaced with the package name of the other context given to the constructor. Each Bundle whose
 * "packageName" entry equals the host package is changed the same way. The constructor's
 * assignment of methodHook is what puts this hook in place.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.os.Bundle;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Hook for the IHealth interface that works with two contexts. Every call goes through
 * HealthCallHook, set as methodHook.
 */
public final class SamsungHealthHook extends DualContextHook {
    final class HealthCallHook extends MethodHook {
        private SamsungHealthHook outer;

        private HealthCallHook() {
            this.outer = SamsungHealthHook.this;
        }

        private static void logCall(Method method, Object[] args) {
            StringBuilder sb = new StringBuilder();
            sb.append("call ").append(method.getDeclaringClass().getName()).append(".").append(method.getName()).append("(");
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    if (args[i] == null) {
                        sb.append("null, ");
                    } else {
                        sb.append(args[i].getClass().getSimpleName()).append("(").append(args[i].toString()).append("), ");
                    }
                }
            }
            sb.append(")");
        }

        @Override
        protected final Object afterInvoke(Object receiver, Method method, Object[] args, Object result, Context hostContext) {
            return super.afterInvoke(receiver, method, args, result, hostContext);
        }

        @Override
        protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context hostContext) {
            logCall(method, args);
            // Replace the host package name, also inside bundles, with the other context's package name.
            for (int i = 0; args != null && i < args.length; i++) {
                // Only exact matches of the host package name are replaced; strings naming other
                // packages stay as they are.
                if ((args[i] instanceof String) && outer.hostContext.getPackageName().equals(args[i])) {
                    args[i] = outer.context.getPackageName();
                } else if (args[i] instanceof Bundle) {
                    Bundle bundle = (Bundle) args[i];
                    String packageName = bundle.getString("packageName");
                    if (packageName != null && outer.hostContext.getPackageName().equals(packageName)) {
                        bundle.putString("packageName", outer.context.getPackageName());
                        // The Bundle is changed in place, so the caller's own Bundle object also
                        // carries the new name. Reassigning the array slot keeps the same
                        // reference.
                        args[i] = bundle;
                    }
                }
            }
            logCall(method, args);
            return super.beforeInvoke(receiver, method, args, hostContext);
        }
    }

    private static String healthClassName = "com.samsung.android.sdk.healthdata.IHealth";

    public SamsungHealthHook(Context context, Context hostContext, IInterface iInterface) {
        super(context, hostContext, iInterface, healthClassName);
        // HealthCallHook is set after the super constructor has run, and it reads both contexts
        // through this instance.
        this.methodHook = new HealthCallHook();
    }
}
