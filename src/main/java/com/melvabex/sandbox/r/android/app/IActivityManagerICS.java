/*
 * Mirror of the android.app.IActivityManager interface; finishActivity is bound to the overload
 * taking an IBinder, an int and an Intent.
 */
package com.melvabex.sandbox.r.android.app;

import android.content.Intent;
import android.os.IBinder;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodDef;
import com.melvabex.sandbox.r.MethodInfo;

public class IActivityManagerICS {

    public static Class<?> Class = ClassDef.init(IActivityManagerICS.class, "android.app.IActivityManager");

    @MethodInfo({IBinder.class, int.class, Intent.class})
    public static MethodDef finishActivity;
}
