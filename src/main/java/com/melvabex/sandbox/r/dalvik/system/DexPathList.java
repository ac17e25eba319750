/*
 * Mirror of dalvik.system.DexPathList exposing its dexElements array and nativeLibraryDirectories
 * field, plus a nested mirror of DexPathList$Element with a constructor handle.
 */
package com.melvabex.sandbox.r.dalvik.system;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.CtorDef;
import com.melvabex.sandbox.r.FieldDef;
import com.melvabex.sandbox.r.MethodInfo;

import dalvik.system.DexFile;

import java.io.File;

public class DexPathList {
    public static Class<?> Class = ClassDef.init(DexPathList.class, "dalvik.system.DexPathList");

    public static FieldDef<Object[]> dexElements;

    public static FieldDef<Object> nativeLibraryDirectories;

    public static class Element {
        public static Class<?> Class = ClassDef.init(Element.class, "dalvik.system.DexPathList$Element");

        /**
         * Constructor parameters, in order: File, boolean, File, DexFile.
         */
        @MethodInfo({File.class, boolean.class, File.class, DexFile.class})
        public static CtorDef<?> ctor;
    }
}
