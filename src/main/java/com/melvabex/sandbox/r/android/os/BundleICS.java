/*
 * A second holder for android.os.Bundle, separate from Bundle, exposing mParcelledData as a
 * Parcel.
 */
package com.melvabex.sandbox.r.android.os;

import android.os.Parcel;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class BundleICS {
    public static Class<?> Class = ClassDef.init(BundleICS.class, android.os.Bundle.class);
    public static FieldDef<Parcel> mParcelledData;
}
