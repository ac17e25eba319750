/*
 * Binds BaseBundle by name and exposes mParcelledData, typed as Parcel. BundleICS declares a field
 * of the same name on Bundle.
 */
package com.melvabex.sandbox.r.android.os;

import android.os.Parcel;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class BaseBundle {
    public static Class<?> Class = ClassDef.init(BaseBundle.class, "android.os.BaseBundle");
    public static FieldDef<Parcel> mParcelledData;
}
