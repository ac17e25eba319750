/*
 * Second view of android.ddm.DdmHandleAppName, differing from DdmHandleAppName in declaring
 * setAppName with a String followed by an int.
 */
package com.melvabex.sandbox.r.android.ddm;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodInfo;
import com.melvabex.sandbox.r.StaticMethodDef;

public class DdmHandleAppNameJBMR1 {
    public static Class<?> Class;
    @MethodInfo({String.class, int.class})
    public static StaticMethodDef setAppName;

    static {
        Class = ClassDef.init(DdmHandleAppNameJBMR1.class, "android.ddm.DdmHandleAppName");
    }
}
