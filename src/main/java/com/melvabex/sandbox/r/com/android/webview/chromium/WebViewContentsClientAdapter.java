/*
 * Mirror of com.android.webview.chromium.WebViewContentsClientAdapter with a handle to its
 * mWebViewClient field, typed as the public WebViewClient.
 */
package com.melvabex.sandbox.r.com.android.webview.chromium;

import android.webkit.WebViewClient;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class WebViewContentsClientAdapter {
    public static Class<?> Class = ClassDef.init(WebViewContentsClientAdapter.class, "com.android.webview.chromium.WebViewContentsClientAdapter");

    public static FieldDef<WebViewClient> mWebViewClient;
}
