/*
 * Binds LocationRequest by name and exposes two instance fields plus a static CREATOR.
 */
package com.melvabex.sandbox.r.android.location;

import android.os.Parcelable;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;
import com.melvabex.sandbox.r.LongFieldDef;
import com.melvabex.sandbox.r.StaticFieldDef;

public class LocationRequest {
    public static Class<?> Class = ClassDef.init(LocationRequest.class, "android.location.LocationRequest");
    /**
     * Has no initializer, so a value stored here while the Class initializer above runs is not
     * overwritten later in class initialization.
     */
    public static FieldDef<String> mProvider;
    public static LongFieldDef mInterval;
    public static StaticFieldDef<Parcelable.Creator<?>> CREATOR;
}
