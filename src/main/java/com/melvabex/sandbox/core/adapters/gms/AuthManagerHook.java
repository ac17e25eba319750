package com.melvabex.sandbox.core.adapters.gms;

import android.content.Context;
import android.os.Bundle;
import android.os.IInterface;

import com.melvabex.sandbox.hook.DualContextHook;

import java.lang.reflect.Method;

/**
 * Hook for the auth service. It rewrites package-name entries inside Bundle arguments to
 * outer.context's package name.
 */
public final class AuthManagerHook extends DualContextHook {
    private static String AUTH_SERVICE_NAME = "com.google.android.auth.IAuthManagerService";
    private static String ANDROID_PACKAGE_KEY = "androidPackageName";
    private static String CLIENT_PACKAGE_KEY = "clientPackageName";

    public AuthManagerHook(Context main, Context clone, IInterface iInterface) {
        super(main, clone, iInterface, AUTH_SERVICE_NAME);
        // The public constructor installs the rewriting hook. The private one takes any descriptor
        // and installs only GmsGenericHook.
        methodHook = new AuthMethodHook();
    }

    private AuthManagerHook(Context context, Context context2, IInterface iInterface, String str) {
        super(context, context2, iInterface, str);
        methodHook = new GmsGenericHook((byte) 0);
    }

    final class AuthMethodHook extends com.melvabex.sandbox.hook.MethodHook {
        private AuthManagerHook outer;

        private AuthMethodHook() {
            outer = AuthManagerHook.this;
        }

        /**
         * Builds "call Foo.bar(String(x), null, )": each entry is "Type(value), " or "null, ",
         * with a trailing separator before ")".
         */
        private static void logCall(Method method, Object[] objArr) {
            StringBuilder sb = new StringBuilder();

            sb.append("call ");
            sb.append(method.getDeclaringClass().getName()).append(".");
            sb.append(method.getName()).append("(");
            if (objArr != null) {
                for (int i = 0; i < objArr.length; i++) {
                    Object obj = objArr[i];
                    if (obj == null) {
                        sb.append("null, ");
                    } else {
                        sb.append(obj.getClass().getSimpleName()).append("(");
                        sb.append(obj.toString()).append("), ");
                    }
                }
            }
            sb.append(")");
        }

        @Override
        protected final Object afterInvoke(Object obj, Method method, Object[] objArr, Object obj2, Context context) {
            if (obj2 instanceof Bundle) {
                ((Bundle) obj2).size();
            }
            return super.afterInvoke(obj, method, objArr, obj2, context);
        }

        @Override
        protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
            logCall(method, objArr);
            // Only keys already present are overwritten; none is added, so bundles without them
            // pass through unchanged.
            if (objArr != null && objArr.length > 0) {
                for (int i = 0; i < objArr.length; i++) {
                    if (objArr[i] instanceof Bundle) {
                        Bundle bundle = (Bundle) objArr[i];
                        if (bundle.containsKey(AuthManagerHook.ANDROID_PACKAGE_KEY)) {
                            // The value comes from outer.context, not from the context parameter
                            // of this method.
                            bundle.putString("androidPackageName", outer.context.getPackageName());
                        }
                        if (bundle.containsKey(AuthManagerHook.CLIENT_PACKAGE_KEY)) {
                            bundle.putString("clientPackageName", outer.context.getPackageName());
                        }
                    }
                }
            }
            // Called again after the rewrite, so this pass sees the changed bundle values.
            logCall(method, objArr);
            return super.beforeInvoke(obj, method, objArr, context);
        }
    }
}
