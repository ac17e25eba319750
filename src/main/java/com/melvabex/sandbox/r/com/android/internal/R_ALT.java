package com.melvabex.sandbox.r.com.android.internal;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.StaticFieldDef;
import com.melvabex.sandbox.r.StaticIntFieldDef;

public class R_ALT {

    /**
     * The framework's internal styleable table; Window_* are indexes into the Window array.
     */
    public static class styleable {
        public static Class<?> Class = ClassDef.init(styleable.class, "com.android.internal.R$styleable");

        public static StaticFieldDef<int[]> Window;

        public static StaticIntFieldDef Window_windowIsFloating;

        public static StaticIntFieldDef Window_windowIsTranslucent;

        public static StaticIntFieldDef Window_windowShowWallpaper;
    }
}
