/*
 * Mirror of Chromium's ContentViewCore class inside the framework WebView, exposing a handle to
 * its mContainerView field typed as ViewGroup.
 */
package com.melvabex.sandbox.r.com.android.org.chromium.content.browser;

import android.view.ViewGroup;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class ContentViewCore {
    public static Class<?> Class = ClassDef.init(ContentViewCore.class, "com.android.org.chromium.content.browser.ContentViewCore");

    public static FieldDef<ViewGroup> mContainerView;
}
