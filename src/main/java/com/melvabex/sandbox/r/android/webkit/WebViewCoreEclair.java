/*
 * Second mirror of android.webkit.WebViewCore, separate from WebViewCore, whose only handle reads
 * a field typed as WebView.
 */
package com.melvabex.sandbox.r.android.webkit;

import android.webkit.WebView;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class WebViewCoreEclair {
    public static Class<?> Class;
    static {
        Class = ClassDef.init(WebViewCoreEclair.class, "android.webkit.WebViewCore");
    }

    public static FieldDef<WebView> mWebView;
}
