package com.melvabex.sandbox.core.adapters.gms;

import android.content.Context;

import com.melvabex.sandbox.hook.DualContextHook;
import com.melvabex.sandbox.hook.MethodHook;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Keeps the owning broker hook (GmsServiceBrokerHook or GmsContextHook) so its context can
 * supply the package name.
 */
final class GmsBrokerMethodHook extends MethodHook {
    private DualContextHook hookHost;

    private GmsBrokerMethodHook(DualContextHook gmsServiceBrokerHook) {
        this.hookHost = gmsServiceBrokerHook;
    }

    /**
     * The byte argument is ignored. It only widens constructor access within the package.
     */
    GmsBrokerMethodHook(DualContextHook gmsServiceBrokerHook, byte tag) {
        this(gmsServiceBrokerHook);
    }

    private static void logCall(Method method, Object[] objArr) {
        StringBuilder sb = new StringBuilder();
        sb.append("<");
        sb.append("IGmsServiceBrokerHook");
        sb.append("> ");
        sb.append("call ");
        sb.append(method.getDeclaringClass().getName());
        sb.append(".");
        sb.append(method.getName());
        sb.append("(");
        if (objArr != null) {
            for (int i = 0; i < objArr.length; i++) {
                Object obj = objArr[i];
                if (obj == null) {
                    sb.append("null, ");
                } else {
                    sb.append(obj.getClass().getSimpleName());
                    sb.append("(");
                    sb.append(obj.toString());
                    sb.append("), ");
                }
            }
        }
        sb.append(")");
    }

    /**
     * Replaces the first non-static field whose current value is a String with hookHost.context's
     * package name, then returns the same object. getDeclaredFields has no fixed order, null
     * values fail the instanceof, and inherited fields are not searched.
     */
    private Object spoofPackageName(Object obj) {
        for (Field field : obj.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            if ((field.getModifiers() & Modifier.STATIC) == 0) {
                try {
                    if (field.get(obj) instanceof String) {
                        field.set(obj, this.hookHost.context.getPackageName());
                        return obj;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return obj;
    }

    @Override // com.melvabex.sandbox.hook.MethodHook
    protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
        logCall(method, objArr);
        return super.beforeInvoke(obj, method, objArr, context);
    }

}
