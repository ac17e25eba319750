package com.melvabex.sandbox.r.android.location;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;
import com.melvabex.sandbox.r.LongFieldDef;

public class LocationRequestS {
    /**
     * From API 31 the interval field is mIntervalMillis.
     */
    public static Class<?> Class = ClassDef.init(LocationRequestS.class, "android.location.LocationRequest");
    public static FieldDef<String> mProvider;
    public static LongFieldDef mIntervalMillis;
}
