/*
 * Mirror of android.app.ActivityManager exposing just the static IActivityManagerSingleton field,
 * held as a raw StaticFieldDef.
 */
package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.StaticFieldDef;

public class ActivityManagerOreo {

    public static Class<?> Class = ClassDef.init(ActivityManagerOreo.class, "android.app.ActivityManager");

    public static StaticFieldDef IActivityManagerSingleton;
}
