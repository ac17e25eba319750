/*
 * Binds android.view.Display by Class object and declares a static field handle, sWindowManager,
 * typed as an IInterface.
 */
package com.melvabex.sandbox.r.android.view;

import android.os.IInterface;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.StaticFieldDef;

public class Display {

    public static Class<?> Class = ClassDef.init(Display.class,
            android.view.Display.class);

    public static StaticFieldDef<IInterface> sWindowManager;
}
