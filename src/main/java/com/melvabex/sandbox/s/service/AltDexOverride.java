/*
 * Carries four strings, naming a dex file and three override entries for it, across a Parcel. The
 * Parcel constructor reads them back in the same order that writeToParcel writes them. The public
 * constructor's parameter names differ from the fields, but each argument is stored in the
 * matching position.
 */
package com.melvabex.sandbox.s.service;

import android.os.Parcel;
import android.os.Parcelable;

public class AltDexOverride implements Parcelable {
    public String dexFile;
    public String dexOverride;
    public String odexOverride;
    public String odex64Override;

    public AltDexOverride(String dexFile, String dexFilePatch, String odexPatch, String odex64Patch) {
        this.dexFile = dexFile;
        this.dexOverride = dexFilePatch;
        this.odexOverride = odexPatch;
        this.odex64Override = odex64Patch;
    }

    /**
     * Order must mirror writeToParcel: dexFile, dexOverride, odexOverride, odex64Override. Null
     * strings round-trip as null.
     */
    protected AltDexOverride(Parcel in) {
        dexFile = in.readString();
        dexOverride = in.readString();
        odexOverride = in.readString();
        odex64Override = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dexFile);
        dest.writeString(dexOverride);
        dest.writeString(odexOverride);
        dest.writeString(odex64Override);
    }

    public static final Creator<AltDexOverride> CREATOR = new Creator<AltDexOverride>() {
        @Override
        public AltDexOverride createFromParcel(Parcel in) {
            return new AltDexOverride(in);
        }

        @Override
        public AltDexOverride[] newArray(int size) {
            return new AltDexOverride[size];
        }
    };
}
