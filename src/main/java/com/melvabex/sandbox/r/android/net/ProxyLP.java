/*
 * A third android.net.Proxy holder. Its setHttpProxySystemProperty handle takes three Strings
 * followed by a Uri, and all three variants are typed to return Void.
 */
package com.melvabex.sandbox.r.android.net;

import android.net.Uri;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodInfo;
import com.melvabex.sandbox.r.StaticMethodDef;

public class ProxyLP {
    public static Class<?> Class = ClassDef.init(ProxyLP.class, "android.net.Proxy");
    @MethodInfo({String.class, String.class, String.class, Uri.class})
    public static StaticMethodDef<Void> setHttpProxySystemProperty;
}
