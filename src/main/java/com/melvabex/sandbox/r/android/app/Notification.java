/*
 * Mirror of android.app.Notification, bound by class object. setLatestEventInfo is selected by its
 * Context, two CharSequence and PendingIntent parameters.
 */
package com.melvabex.sandbox.r.android.app;

import android.app.PendingIntent;
import android.content.Context;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodDef;
import com.melvabex.sandbox.r.MethodInfo;

public class Notification {

    public static Class<?> Class = ClassDef.init(Notification.class, android.app.Notification.class);

    @MethodInfo({Context.class, CharSequence.class, CharSequence.class, PendingIntent.class})
    public static MethodDef setLatestEventInfo;
}
