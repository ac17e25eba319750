/*
 * Binds android.util.Singleton by name, with untyped handles for its mInstance field and its get
 * method.
 */
package com.melvabex.sandbox.r.android.util;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;
import com.melvabex.sandbox.r.MethodDef;

public class Singleton {

    public static Class<?> Class = ClassDef.init(Singleton.class,
            "android.util.Singleton");

    public static FieldDef mInstance;

    public static MethodDef get;
}
