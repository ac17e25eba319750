/*
 * Mirror of android.app.LoadedApk declaring only the mReceiverResource field, typed as a plain
 * Object.
 */
package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class HWLoadedApk {

    public static Class<?> Class = ClassDef.init(HWLoadedApk.class, "android.app.LoadedApk");

    public static FieldDef<Object> mReceiverResource;
}
