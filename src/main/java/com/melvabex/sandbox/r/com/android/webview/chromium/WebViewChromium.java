/*
 * Mirror of com.android.webview.chromium.WebViewChromium exposing its mContentsClientAdapter
 * field, typed loosely as Object.
 */
package com.melvabex.sandbox.r.com.android.webview.chromium;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class WebViewChromium {
    public static Class<?> Class = ClassDef.init(WebViewChromium.class, "com.android.webview.chromium.WebViewChromium");

    public static FieldDef<Object> mContentsClientAdapter;
}
