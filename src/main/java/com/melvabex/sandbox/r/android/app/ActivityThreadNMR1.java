/*
 * Same target class and method as ActivityThreadN, but the annotation picks the three-parameter
 * overload ending in a boolean, so the two mirrors bind different signatures.
 */
package com.melvabex.sandbox.r.android.app;

import android.os.IBinder;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodDef;
import com.melvabex.sandbox.r.MethodInfo;

import java.util.List;

public class ActivityThreadNMR1 {

    public static Class<?> Class = ClassDef.init(ActivityThreadNMR1.class, "android.app.ActivityThread");

    @MethodInfo({IBinder.class, List.class, boolean.class})
    public static MethodDef<Void> performNewIntents;
}
