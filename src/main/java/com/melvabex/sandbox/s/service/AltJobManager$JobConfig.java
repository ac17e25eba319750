package com.melvabex.sandbox.s.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.PersistableBundle;

/**
 * Carries realId, className and optional extras across binder. extras may be null.
 */
public class AltJobManager$JobConfig implements Parcelable {
    public int realId;
    public String className;
    public PersistableBundle extras;

    public AltJobManager$JobConfig(int realId, String className, PersistableBundle extras) {
        this.realId = realId;
        this.className = className;
        this.extras = extras;
    }

    public AltJobManager$JobConfig(Parcel in) {
        realId = in.readInt();
        className = in.readString();
        // An int flag precedes the bundle. With 0 no bundle is read and extras stays null.
        boolean hasExtras = in.readInt() != 0;
        if (hasExtras) {
            extras = in.readPersistableBundle();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order and the presence flag must match the Parcel constructor.
        dest.writeInt(realId);
        dest.writeString(className);
        if (extras != null) {
            dest.writeInt(1);
            dest.writePersistableBundle(extras);
        } else {
            dest.writeInt(0);
        }
    }

    public static final Creator<AltJobManager$JobConfig> CREATOR = new Creator<AltJobManager$JobConfig>() {
        @Override
        public AltJobManager$JobConfig createFromParcel(Parcel in) {
            return new AltJobManager$JobConfig(in);
        }

        @Override
        public AltJobManager$JobConfig[] newArray(int size) {
            return new AltJobManager$JobConfig[size];
        }
    };
}
