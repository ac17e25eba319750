/*
 * Binds finishActivity on android.app.IActivityManager to the four-parameter overload ending in a
 * boolean, differing from IActivityManagerICS only there.
 */
package com.melvabex.sandbox.r.android.app;

import android.content.Intent;
import android.os.IBinder;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodDef;
import com.melvabex.sandbox.r.MethodInfo;

public class IActivityManagerL {

    public static Class<?> Class = ClassDef.init(IActivityManagerL.class, "android.app.IActivityManager");

    @MethodInfo({IBinder.class, int.class, Intent.class, boolean.class})
    public static MethodDef finishActivity;
}
