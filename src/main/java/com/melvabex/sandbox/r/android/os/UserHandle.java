/*
 * Binds UserHandle by name. getUserId is selected by one int parameter, while getCallingUserId has
 * no @MethodInfo; both yield Integer.
 */
package com.melvabex.sandbox.r.android.os;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodInfo;
import com.melvabex.sandbox.r.StaticMethodDef;

public class UserHandle {
    public static Class<?> Class = ClassDef.init(UserHandle.class, "android.os.UserHandle");
    @MethodInfo(int.class)
    public static StaticMethodDef<Integer> getUserId;
    public static StaticMethodDef<Integer> getCallingUserId;
}
