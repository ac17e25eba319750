package com.melvabex.sandbox.r.android.app;

import android.content.Context;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodInfo;
import com.melvabex.sandbox.r.StaticMethodDef;

public class NotificationN {

    public static class Builder {
        public static Class<?> Class = ClassDef.init(Builder.class, android.app.Notification.Builder.class);

        @MethodInfo({Context.class, android.app.Notification.class})
        public static StaticMethodDef<android.app.Notification.Builder> recoverBuilder;
    }
}
