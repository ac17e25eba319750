/*
 * A Parcelable record of one download. It holds the download id, the requesting package, and the
 * package, class and string extras to notify when the download completes. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them. AltDownloadManager stores requests
 * in its config file with this same encoding, so changing the fields changes that file's format.
 */
package com.melvabex.sandbox.s.download;

import android.os.Parcel;
import android.os.Parcelable;

public class AltDownloadRequest implements Parcelable {
    /**
     * Parcel uses CREATOR to rebuild instances from parcels, including arrays of them.
     */
    public static final Creator<AltDownloadRequest> CREATOR = new Creator<AltDownloadRequest>() {

        @Override
        public final AltDownloadRequest createFromParcel(Parcel source) {
            return new AltDownloadRequest(source);
        }

        @Override
        public final AltDownloadRequest[] newArray(int size) {
            return new AltDownloadRequest[size];
        }

        private static AltDownloadRequest[] createArray(int size) {
            return new AltDownloadRequest[size];
        }

        private static AltDownloadRequest fromParcel(Parcel p) {
            return new AltDownloadRequest(p);
        }
    };
    /**
     * Compared with the download provider's _id column, and appended to the content URI in
     * replacement completion intents.
     */
    public long id;
    public String notificationClass;
    public String notificationPkg;
    public String notificationextras;
    public String packageName;

    public AltDownloadRequest() {}

    public AltDownloadRequest(Parcel p) {
        this.id = p.readLong();
        this.packageName = p.readString();
        this.notificationPkg = p.readString();
        this.notificationClass = p.readString();
        this.notificationextras = p.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.packageName);
        dest.writeString(this.notificationPkg);
        dest.writeString(this.notificationClass);
        dest.writeString(this.notificationextras);
    }
}
