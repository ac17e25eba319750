/*
 * Mirror of java.io.FileDescriptor, bound by Class object rather than by name, with an int handle
 * for descriptor.
 */
package com.melvabex.sandbox.r.java.io;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.IntFieldDef;

public class FileDescriptor {
    public static Class<?> Class = ClassDef.init(FileDescriptor.class, java.io.FileDescriptor.class);

    public static IntFieldDef descriptor;
}
