/*
 * Mirror of android.app.ActivityThread exposing performNewIntents, with the annotation selecting
 * the overload that takes an IBinder and a List.
 */
package com.melvabex.sandbox.r.android.app;

import android.os.IBinder;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodDef;
import com.melvabex.sandbox.r.MethodInfo;

import java.util.List;

public class ActivityThreadN {

    public static Class<?> Class = ClassDef.init(ActivityThreadN.class, "android.app.ActivityThread");

    @MethodInfo({IBinder.class, List.class})
    public static MethodDef<Void> performNewIntents;
}
