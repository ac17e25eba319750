/*
 * Mirror of android.app.ActivityManagerNative, looked up by name, exposing the static gDefault
 * field and the static getDefault method.
 */
package com.melvabex.sandbox.r.android.app;

import android.os.IInterface;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.StaticFieldDef;
import com.melvabex.sandbox.r.StaticMethodDef;

public class ActivityManagerNative {

    public static Class<?> Class = ClassDef.init(ActivityManagerNative.class, "android.app.ActivityManagerNative");

    public static StaticFieldDef gDefault;

    /**
     * With no annotation here, StaticMethodDef binds the first declared method named getDefault.
     */
    public static StaticMethodDef<IInterface> getDefault;
}
