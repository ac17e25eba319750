/*
 * Mirrors the public android.webkit.WebView by name and declares an Object-typed handle for its
 * mProvider field.
 */
package com.melvabex.sandbox.r.android.webkit;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class WebViewJellyBean {
    public static Class<?> Class;
    static {
        Class = ClassDef.init(WebViewJellyBean.class, "android.webkit.WebView");
    }

    public static FieldDef<Object> mProvider;
}
