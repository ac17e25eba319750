/*
 * Binds finishActivity on android.app.IActivityManager to the overload of IBinder, int and Intent,
 * whose fourth parameter is an int rather than a boolean.
 */
package com.melvabex.sandbox.r.android.app;

import android.content.Intent;
import android.os.IBinder;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodDef;
import com.melvabex.sandbox.r.MethodInfo;

public class IActivityManagerNougat {

    public static Class<?> Class = ClassDef.init(IActivityManagerNougat.class, "android.app.IActivityManager");

    @MethodInfo({IBinder.class, int.class, Intent.class, int.class})
    public static MethodDef finishActivity;
}
