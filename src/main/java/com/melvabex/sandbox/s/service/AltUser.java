package com.melvabex.sandbox.s.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sandbox user as handed to its processes: the advertising id it shows to apps.
 */
public class AltUser implements Parcelable {

    public String adId;

    public AltUser() {
    }

    protected AltUser(Parcel in) {
        adId = in.readString();
    }

    public void copyFrom(AltUser other) {
        adId = other.adId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(adId);
    }

    public static final Creator<AltUser> CREATOR = new Creator<AltUser>() {
        @Override
        public AltUser createFromParcel(Parcel source) {
            return new AltUser(source);
        }

        @Override
        public AltUser[] newArray(int size) {
            return new AltUser[size];
        }
    };
}
