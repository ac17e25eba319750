/*
 * Third mirror of android.webkit.WebViewCore, declaring one Object-typed handle for its
 * mWebViewClassic field.
 */
package com.melvabex.sandbox.r.android.webkit;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class WebViewCoreJellyBean {
    public static Class<?> Class;
    static {
        Class = ClassDef.init(WebViewCoreJellyBean.class, "android.webkit.WebViewCore");
    }

    public static FieldDef<Object> mWebViewClassic;
}
