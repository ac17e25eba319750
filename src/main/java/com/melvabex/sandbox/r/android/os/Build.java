/*
 * Binds Build by class literal and exposes its SERIAL and DEVICE static String fields.
 */
package com.melvabex.sandbox.r.android.os;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.StaticFieldDef;

public class Build {
    public static Class<?> Class = ClassDef.init(Build.class, android.os.Build.class);
    public static StaticFieldDef<String> SERIAL;
    public static StaticFieldDef<String> DEVICE;
}
