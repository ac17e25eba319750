/*
 * Binds StrictMode by name and exposes the static gatheredViolations field, a ThreadLocal holding
 * a raw ArrayList.
 */
package com.melvabex.sandbox.r.android.os;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.StaticFieldDef;

import java.util.ArrayList;

public class StrictMode {
    public static Class<?> Class = ClassDef.init(StrictMode.class, "android.os.StrictMode");
    public static StaticFieldDef<ThreadLocal<ArrayList>> gatheredViolations;
}
