/*
 * Mirrors android.webkit.WebViewCore and declares a single Object-typed handle for its
 * mCallbackProxy field.
 */
package com.melvabex.sandbox.r.android.webkit;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class WebViewCore {
    public static Class<?> Class;
    static {
        Class = ClassDef.init(WebViewCore.class, "android.webkit.WebViewCore");
    }

    public static FieldDef<Object> mCallbackProxy;
}
