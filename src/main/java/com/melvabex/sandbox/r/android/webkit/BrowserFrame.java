/*
 * Mirrors the platform class android.webkit.BrowserFrame, resolving its Class once in the static
 * initializer and declaring typed handles for two of its fields.
 */
package com.melvabex.sandbox.r.android.webkit;

import android.content.Context;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class BrowserFrame {
    public static Class<?> Class;
    static {
        Class = ClassDef.init(BrowserFrame.class, "android.webkit.BrowserFrame");
    }

    public static FieldDef<Context> mContext;
    /**
     * Typed Object, so this handle yields the core object without a compile-time type.
     */
    public static FieldDef<Object> mWebViewCore;
}
