/*
 * Binds android.view.HardwareRenderer by name and declares its static setupDiskCache handle, which
 * takes a single File parameter.
 */
package com.melvabex.sandbox.r.android.view;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodInfo;
import com.melvabex.sandbox.r.StaticMethodDef;

import java.io.File;

public class HardwareRenderer {

    public static Class<?> Class = ClassDef.init(HardwareRenderer.class,
            "android.view.HardwareRenderer");

    @MethodInfo(File.class)
    public static StaticMethodDef setupDiskCache;
}
