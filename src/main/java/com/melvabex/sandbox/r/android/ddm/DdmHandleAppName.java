/*
 * Targets setAppName on DdmHandleAppName with one String; DdmHandleAppNameJBMR1 targets the same
 * class with a String and int overload.
 */
package com.melvabex.sandbox.r.android.ddm;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodInfo;
import com.melvabex.sandbox.r.StaticMethodDef;

public class DdmHandleAppName {
    public static Class<?> Class;
    @MethodInfo(String.class)
    public static StaticMethodDef setAppName;

    static {
        Class = ClassDef.init(DdmHandleAppName.class, "android.ddm.DdmHandleAppName");
    }
}
