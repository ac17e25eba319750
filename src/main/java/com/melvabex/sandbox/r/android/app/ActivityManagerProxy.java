/*
 * Mirror of android.app.ActivityManagerProxy, looked up by name, exposing the mRemote instance
 * field typed as an IBinder.
 */
package com.melvabex.sandbox.r.android.app;

import android.os.IBinder;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class ActivityManagerProxy {

    public static Class<?> Class = ClassDef.init(ActivityManagerProxy.class, "android.app.ActivityManagerProxy");

    public static FieldDef<IBinder> mRemote;
}
