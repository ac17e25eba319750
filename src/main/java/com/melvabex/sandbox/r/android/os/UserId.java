/*
 * Binds UserId by name and exposes its static myUserId method, typed to return Integer.
 */
package com.melvabex.sandbox.r.android.os;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.StaticMethodDef;

public class UserId {
    public static Class<?> Class = ClassDef.init(UserId.class, "android.os.UserId");
    public static StaticMethodDef<Integer> myUserId;
}
