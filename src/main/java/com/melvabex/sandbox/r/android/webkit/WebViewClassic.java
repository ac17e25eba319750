/*
 * Mirrors android.webkit.WebViewClassic and declares one field handle whose value is typed as the
 * public WebView.
 */
package com.melvabex.sandbox.r.android.webkit;

import android.webkit.WebView;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class WebViewClassic {
    public static Class<?> Class;
    static {
        Class = ClassDef.init(WebViewClassic.class, "android.webkit.WebViewClassic");
    }

    public static FieldDef<WebView> mWebView;
}
