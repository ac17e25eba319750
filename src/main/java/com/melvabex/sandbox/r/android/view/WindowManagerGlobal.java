/*
 * Binds android.view.WindowManagerGlobal by name and declares a static field handle,
 * sWindowManagerService, typed as an IInterface.
 */
package com.melvabex.sandbox.r.android.view;

import android.os.IInterface;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.StaticFieldDef;

public class WindowManagerGlobal {

    public static Class<?> Class = ClassDef.init(WindowManagerGlobal.class,
            "android.view.WindowManagerGlobal");

    public static StaticFieldDef<IInterface> sWindowManagerService;
}
