/*
 * Resolves DisplayManagerGlobal by name, with a static getInstance handle returning Object and an
 * mDm field handle typed as IInterface.
 */
package com.melvabex.sandbox.r.android.hardware.display;

import android.os.IInterface;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;
import com.melvabex.sandbox.r.StaticMethodDef;

public class DisplayManagerGlobal {
    public static Class<?> Class;
    public static StaticMethodDef<Object> getInstance;
    public static FieldDef<IInterface> mDm;

    static {
        Class = ClassDef.init(DisplayManagerGlobal.class, "android.hardware.display.DisplayManagerGlobal");
    }
}
