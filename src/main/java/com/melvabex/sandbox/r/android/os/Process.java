/*
 * Binds Process by class literal with a raw static handle for setArgV0, selected by one String
 * parameter.
 */
package com.melvabex.sandbox.r.android.os;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodInfo;
import com.melvabex.sandbox.r.StaticMethodDef;

public class Process {
    public static Class<?> Class = ClassDef.init(Process.class, android.os.Process.class);
    @MethodInfo(String.class)
    public static StaticMethodDef setArgV0;
}
