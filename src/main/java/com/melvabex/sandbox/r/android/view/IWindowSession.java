/*
 * Binds android.view.IWindowSession by name and declares no member handles.
 */
package com.melvabex.sandbox.r.android.view;

import com.melvabex.sandbox.r.ClassDef;

public class IWindowSession {

    public static Class<?> Class = ClassDef.init(IWindowSession.class,
            "android.view.IWindowSession");
}
