/*
 * Binds NetworkCapabilities by name with one raw MethodDef handle, removeCapability, declared
 * without a @MethodInfo parameter list.
 */
package com.melvabex.sandbox.r.android.net;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodDef;

public class NetworkCapabilities {
    public static Class<?> Class = ClassDef.init(NetworkCapabilities.class, "android.net.NetworkCapabilities");
    public static MethodDef removeCapability;
}
