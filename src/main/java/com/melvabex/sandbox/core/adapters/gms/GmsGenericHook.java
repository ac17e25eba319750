package com.melvabex.sandbox.core.adapters.gms;

import android.content.Context;

import com.melvabex.sandbox.hook.MethodHook;

import java.lang.reflect.Method;

/**
 * Builds a description of each call, then leaves the decision to MethodHook with the arguments
 * unchanged.
 */
final class GmsGenericHook extends MethodHook {
    private AuthManagerHook authHook;

    private GmsGenericHook() {
    }

    /**
     * The byte argument is ignored. It only gives classes in the package a non-private
     * constructor.
     */
    GmsGenericHook(byte tag) {
        this();
    }

    @Override // com.melvabex.sandbox.hook.MethodHook
    protected final boolean beforeInvoke(Object obj, Method method, Object[] objArr, Context context) {
        StringBuilder sb = new StringBuilder();

        // Example result: "<IGmsServiceBrokerHook> call Foo.bar(String(x), null, )".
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
                Object obj2 = objArr[i];
                if (obj2 == null) {
                    sb.append("null, ");
                } else {
                    sb.append(obj2.getClass().getSimpleName());
                    sb.append("(");
                    sb.append(obj2.toString());
                    sb.append("), ");
                }
            }
        }
        sb.append(")");

        return super.beforeInvoke(obj, method, objArr, context);
    }

}
