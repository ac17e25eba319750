package com.android.internal.location;

import android.location.LocationRequest;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the hidden ProviderRequest of the old location-provider contract (absent from SDK
 * 35): a = reportLocation, b = interval, c = locationRequests; written in that contract's order.
 */
public final class ProviderRequest {
    public boolean a = false;
    public long b = Long.MAX_VALUE;
    public List<LocationRequest> c = new ArrayList<>();

    void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(a ? 1 : 0);
        parcel.writeLong(b);
        parcel.writeInt(c.size());
        for (LocationRequest request : c) {
            request.writeToParcel(parcel, flags);
        }
    }
}
