/*
 * Binds a holder to android.renderscript.RenderScript by Class object and declares its static
 * setupDiskCache handle with a single File parameter.
 */
package com.melvabex.sandbox.r.android.renderscript;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodInfo;
import com.melvabex.sandbox.r.StaticMethodDef;

import java.io.File;

public class RenderScript {

    public static Class<?> Class = ClassDef.init(RenderScript.class,
            android.renderscript.RenderScript.class);

    @MethodInfo(File.class)
    public static StaticMethodDef setupDiskCache;
}
