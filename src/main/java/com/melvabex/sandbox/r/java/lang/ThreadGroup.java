/*
 * Mirror of java.lang.ThreadGroup exposing parent and a groups field typed as a List of child
 * thread groups.
 */
package com.melvabex.sandbox.r.java.lang;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

import java.util.List;

public class ThreadGroup {
    public static Class<?> Class = ClassDef.init(ThreadGroup.class, java.lang.ThreadGroup.class);

    public static FieldDef<java.lang.ThreadGroup> parent;

    public static FieldDef<List<java.lang.ThreadGroup>> groups;
}
