/*
 * Holds only the Class of android.app.INotificationManager, looked up by name.
 */
package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.ClassDef;

public class INotificationManager {

    public static Class<?> Class = ClassDef.init(INotificationManager.class, "android.app.INotificationManager");
}
