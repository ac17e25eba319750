/*
 * One of three holders bound to android.net.Proxy; this one selects setHttpProxySystemProperty by
 * three String parameters.
 */
package com.melvabex.sandbox.r.android.net;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodInfo;
import com.melvabex.sandbox.r.StaticMethodDef;

public class ProxyJB {
    public static Class<?> Class = ClassDef.init(ProxyJB.class, "android.net.Proxy");
    @MethodInfo({String.class, String.class, String.class})
    public static StaticMethodDef<Void> setHttpProxySystemProperty;
}
