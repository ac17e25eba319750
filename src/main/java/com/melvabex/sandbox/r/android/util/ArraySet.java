/*
 * Binds android.util.ArraySet by name and declares a constructor handle producing an untyped
 * Object.
 */
package com.melvabex.sandbox.r.android.util;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.CtorDef;

public class ArraySet {

    public static Class<?> Class = ClassDef.init(ArraySet.class,
            "android.util.ArraySet");

    public static CtorDef<Object> ctor;
}
