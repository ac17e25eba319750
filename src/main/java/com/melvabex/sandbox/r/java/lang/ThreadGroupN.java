/*
 * Alternative mirror of java.lang.ThreadGroup in which groups is an array paired with an ngroups
 * count, unlike ThreadGroup's List-typed groups.
 */
package com.melvabex.sandbox.r.java.lang;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class ThreadGroupN {
    public static Class<?> Class = ClassDef.init(ThreadGroupN.class, java.lang.ThreadGroup.class);

    public static FieldDef<java.lang.ThreadGroup> parent;

    public static FieldDef<Integer> ngroups;

    public static FieldDef<java.lang.ThreadGroup[]> groups;
}
