/*
 * Declares the same setupDiskCache handle as the RenderScript holder, but binds to
 * android.renderscript.RenderScriptCacheDir by string name rather than by a Class literal.
 */
package com.melvabex.sandbox.r.android.renderscript;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodInfo;
import com.melvabex.sandbox.r.StaticMethodDef;

import java.io.File;

public class RenderScriptCacheDir {

    public static Class<?> Class = ClassDef.init(RenderScriptCacheDir.class,
            "android.renderscript.RenderScriptCacheDir");

    @MethodInfo(File.class)
    public static StaticMethodDef setupDiskCache;
}
