/*
 * Resolves UserInfo by name, declaring a constructor taking an int, a String and an int, plus
 * FLAG_PRIMARY as a static int field.
 */
package com.melvabex.sandbox.r.android.content.pm;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.CtorDef;
import com.melvabex.sandbox.r.MethodInfo;
import com.melvabex.sandbox.r.StaticIntFieldDef;

public class UserInfo {
    public static Class<?> Class;
    @MethodInfo({int.class, String.class, int.class})
    public static CtorDef<Object> ctor;
    public static StaticIntFieldDef FLAG_PRIMARY;

    static {
        Class = ClassDef.init(UserInfo.class, "android.content.pm.UserInfo");
    }
}
