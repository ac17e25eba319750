/*
 * Resolves CompatibilityInfo by name; its constructor lists ApplicationInfo, two ints and a
 * boolean, and the built object is typed as Parcelable.
 */
package com.melvabex.sandbox.r.android.content.res;

import android.content.pm.ApplicationInfo;
import android.os.Parcelable;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.CtorDef;
import com.melvabex.sandbox.r.MethodInfo;

public class CompatibilityInfo {
    public static Class<?> Class;
    @MethodInfo({ApplicationInfo.class, int.class, int.class, boolean.class})
    public static CtorDef<Parcelable> ctor;

    static {
        Class = ClassDef.init(CompatibilityInfo.class, "android.content.res.CompatibilityInfo");
    }
}
