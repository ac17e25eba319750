/*
 * Mirror of java.lang.ClassLoader's parent field; ClassDef.init runs in a static block and its
 * result is not kept.
 */
package com.melvabex.sandbox.r.java.lang;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public final class ClassLoader {
    static {
        ClassDef.init(ClassLoader.class, "java.lang.ClassLoader");
    }

    public static FieldDef<java.lang.ClassLoader> parent;
}
