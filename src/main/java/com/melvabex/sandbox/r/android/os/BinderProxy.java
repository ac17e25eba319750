/*
 * Binds BinderProxy by name with two raw FieldDef handles, mOrgue and mObject, whose value types
 * are left unstated.
 */
package com.melvabex.sandbox.r.android.os;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class BinderProxy {
    public static Class<?> Class = ClassDef.init(BinderProxy.class, "android.os.BinderProxy");
    public static FieldDef mOrgue;
    public static FieldDef mObject;
}
