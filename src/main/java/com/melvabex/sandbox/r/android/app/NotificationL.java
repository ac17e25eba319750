package com.melvabex.sandbox.r.android.app;

import android.content.Context;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodInfo;
import com.melvabex.sandbox.r.StaticMethodDef;

public class NotificationL {

    /**
     * rebuild exists on API 21-23 only; NotificationN.Builder.recoverBuilder replaces it.
     */
    public static class Builder {
        public static Class<?> Class = ClassDef.init(Builder.class, android.app.Notification.Builder.class);

        @MethodInfo({Context.class, android.app.Notification.class})
        public static StaticMethodDef<android.app.Notification> rebuild;
    }
}
