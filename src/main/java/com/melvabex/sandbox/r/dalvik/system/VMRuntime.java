/*
 * Mirror of dalvik.system.VMRuntime in which getRuntime is a static handle, while
 * setTargetSdkVersion, taking an int, is an instance method handle.
 */
package com.melvabex.sandbox.r.dalvik.system;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodDef;
import com.melvabex.sandbox.r.MethodInfo;
import com.melvabex.sandbox.r.StaticMethodDef;

public class VMRuntime {
    public static Class<?> Class = ClassDef.init(VMRuntime.class, "dalvik.system.VMRuntime");

    public static StaticMethodDef getRuntime;

    @MethodInfo(int.class)
    public static MethodDef setTargetSdkVersion;
}
