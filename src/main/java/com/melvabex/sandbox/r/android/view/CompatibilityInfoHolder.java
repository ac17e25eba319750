/*
 * Binds android.view.CompatibilityInfoHolder by name. The handle for its set method gives its
 * parameter type as the string android.content.res.CompatibilityInfo rather than a Class literal.
 */
package com.melvabex.sandbox.r.android.view;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodDef;
import com.melvabex.sandbox.r.MethodReflectionInfo;

public class CompatibilityInfoHolder {

    public static Class<?> Class = ClassDef.init(CompatibilityInfoHolder.class,
            "android.view.CompatibilityInfoHolder");

    @MethodReflectionInfo(
            value = "android.content.res.CompatibilityInfo"
    )
    public static MethodDef set;
}
