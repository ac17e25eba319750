/*
 * A second holder for the same LocationRequest class. It exposes mProvider again, plus mWorkSource
 * typed only as Object and a Boolean mHideFromAppOps.
 */
package com.melvabex.sandbox.r.android.location;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class LocationRequestL {
    public static Class<?> Class = ClassDef.init(LocationRequestL.class, "android.location.LocationRequest");
    public static FieldDef<String> mProvider;
    public static FieldDef<Object> mWorkSource;
    public static FieldDef<Boolean> mHideFromAppOps;
}
