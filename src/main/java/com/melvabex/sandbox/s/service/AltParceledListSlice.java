package com.melvabex.sandbox.s.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of parcelables carried across a binder call. The items may be of different classes, so
 * each goes with its class name and is read back with this class's loader.
 */
public class AltParceledListSlice<T extends Parcelable> implements Parcelable {

    private final List<T> list;

    public AltParceledListSlice(List<T> list) {
        this.list = list;
    }

    public List<T> getList() {
        return list;
    }

    /**
     * Replaces the items of the list in place with the ones in the parcel; used where the slice is
     * an out argument of a call.
     */
    public void readFromParcel(Parcel in) {
        in.readParcelableList(list, AltParceledListSlice.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelableList(list, flags);
    }

    public static final Creator<AltParceledListSlice> CREATOR = new Creator<AltParceledListSlice>() {
        @Override
        public AltParceledListSlice createFromParcel(Parcel source) {
            AltParceledListSlice slice = new AltParceledListSlice(new ArrayList());
            slice.readFromParcel(source);
            return slice;
        }

        @Override
        public AltParceledListSlice[] newArray(int size) {
            return new AltParceledListSlice[size];
        }
    };
}
