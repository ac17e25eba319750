/*
 * Holds an integer id and an optional string tag as a Parcelable value, so records can pass
 * through a Parcel and be compared by content. Equality and hashing both use the id plus the tag,
 * so two records with the same pair count as one in hash-based collections.
 */
package com.melvabex.sandbox.s.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AltNotificationRecord implements Parcelable {
    public int id;
    public String tag;

    public AltNotificationRecord(int id, String tag) {
        this.id = id;
        this.tag = tag;
    }

    protected AltNotificationRecord(Parcel in) {
        id = in.readInt();
        tag = in.readString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AltNotificationRecord) {
            AltNotificationRecord that = (AltNotificationRecord) obj;
            // TextUtils.equals treats two null tags as equal, so (5, null) equals (5, null) but
            // does not equal (5, "a").
            return id == that.id && TextUtils.equals(tag, that.tag);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash is the id plus the tag's hash, and a null tag adds nothing, so (7, null) hashes
        // to 7. It stays consistent with equals because equal records share both id and tag.
        int hashCode = id;
        if (tag != null) {
            hashCode += tag.hashCode();
        }
        return hashCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, int then string, must match the read order in the Parcel constructor.
        dest.writeInt(id);
        dest.writeString(tag);
    }

    public static final Creator<AltNotificationRecord> CREATOR = new Creator<AltNotificationRecord>() {
        private static AltNotificationRecord readRecord(Parcel source) {
            return new AltNotificationRecord(source);
        }

        private static AltNotificationRecord[] newRecordArray(int size) {
            return new AltNotificationRecord[size];
        }

        @Override
        public AltNotificationRecord createFromParcel(Parcel in) {
            return readRecord(in);
        }

        @Override
        public AltNotificationRecord[] newArray(int size) {
            return newRecordArray(size);
        }
    };
}
