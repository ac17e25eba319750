/*
 * Holds only the Class of android.app.IApplicationThread, looked up by name.
 */
package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.ClassDef;

public class IApplicationThread {

    public static Class<?> Class = ClassDef.init(IApplicationThread.class, "android.app.IApplicationThread");
}
