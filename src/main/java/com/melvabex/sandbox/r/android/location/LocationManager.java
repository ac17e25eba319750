/*
 * Binds the public LocationManager class by literal and exposes its mService instance field, typed
 * as IInterface.
 */
package com.melvabex.sandbox.r.android.location;

import android.os.IInterface;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class LocationManager {
    public static Class<?> Class = ClassDef.init(LocationManager.class, android.location.LocationManager.class);
    public static FieldDef<IInterface> mService;
}
