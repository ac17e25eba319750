/*
 * Mirrors android.webkit.CallbackProxy, resolving its Class in the static initializer, with one
 * method handle whose result is typed as WebViewClient.
 */
package com.melvabex.sandbox.r.android.webkit;

import android.webkit.WebViewClient;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodDef;

public class CallbackProxy {
    public static Class<?> Class;
    static {
        Class = ClassDef.init(CallbackProxy.class, "android.webkit.CallbackProxy");
    }

    public static MethodDef<WebViewClient> getWebViewClient;
}
