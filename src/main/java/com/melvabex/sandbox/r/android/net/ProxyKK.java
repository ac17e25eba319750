/*
 * Binds android.net.Proxy like ProxyJB, but selects setHttpProxySystemProperty by four String
 * parameters instead of three.
 */
package com.melvabex.sandbox.r.android.net;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodInfo;
import com.melvabex.sandbox.r.StaticMethodDef;

public class ProxyKK {
    public static Class<?> Class = ClassDef.init(ProxyKK.class, "android.net.Proxy");
    @MethodInfo({String.class, String.class, String.class, String.class})
    public static StaticMethodDef<Void> setHttpProxySystemProperty;
}
