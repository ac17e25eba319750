/*
 * Binds android.view.ThreadedRenderer by name, with the same static setupDiskCache handle and File
 * parameter as the HardwareRenderer holder.
 */
package com.melvabex.sandbox.r.android.view;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodInfo;
import com.melvabex.sandbox.r.StaticMethodDef;

import java.io.File;

public class ThreadedRenderer {

    public static Class<?> Class = ClassDef.init(ThreadedRenderer.class,
            "android.view.ThreadedRenderer");

    @MethodInfo(File.class)
    public static StaticMethodDef setupDiskCache;
}
