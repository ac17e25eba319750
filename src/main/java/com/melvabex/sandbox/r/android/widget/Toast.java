/*
 * Mirrors android.widget.Toast from its class literal and declares a handle for its static
 * sService field, typed as IInterface.
 */
package com.melvabex.sandbox.r.android.widget;

import android.os.IInterface;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.StaticFieldDef;

public class Toast {

    public static Class<?> Class;
    static {
        Class = ClassDef.init(Toast.class, android.widget.Toast.class);
    }

    public static StaticFieldDef<IInterface> sService;

}
