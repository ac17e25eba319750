/*
 * Mirror of java.lang.Runtime with a handle to its mLibPaths string-array field.
 */
package com.melvabex.sandbox.r.java.lang;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class Runtime {
    public static Class<?> Class = ClassDef.init(Runtime.class, java.lang.Runtime.class);

    public static FieldDef<String[]> mLibPaths;
}
