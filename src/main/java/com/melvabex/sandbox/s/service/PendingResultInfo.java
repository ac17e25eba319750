package com.melvabex.sandbox.s.service;

import android.content.BroadcastReceiver.PendingResult;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;

/**
 * A parcelable copy of a BroadcastReceiver.PendingResult, so the process that runs the receiver
 * and the server can each rebuild the result and finish the broadcast under its token.
 */
public class PendingResultInfo implements Parcelable {

    public int mType;
    public boolean mOrderedHint;
    public boolean mInitialStickyHint;
    public IBinder mToken;
    public int mSendingUser;
    public int mFlags;
    public int mResultCode;
    public String mResultData;
    public Bundle mResultExtras;

    public PendingResultInfo(PendingResult result) {
        mType = (Integer) field(result, "mType");
        mOrderedHint = (Boolean) field(result, "mOrderedHint");
        mInitialStickyHint = (Boolean) field(result, "mInitialStickyHint");
        mToken = (IBinder) field(result, "mToken");
        mSendingUser = result.getSendingUserId();
        mFlags = (Integer) field(result, "mFlags");
        mResultCode = result.getResultCode();
        mResultData = result.getResultData();
        mResultExtras = result.getResultExtras(false);
    }

    protected PendingResultInfo(Parcel in) {
        mType = in.readInt();
        mOrderedHint = in.readInt() != 0;
        mInitialStickyHint = in.readInt() != 0;
        mToken = in.readStrongBinder();
        mSendingUser = in.readInt();
        mFlags = in.readInt();
        mResultCode = in.readInt();
        mResultData = in.readString();
        mResultExtras = in.readBundle(PendingResultInfo.class.getClassLoader());
    }

    /**
     * The package-private fields of PendingResult have no getter.
     */
    private static Object field(PendingResult result, String name) {
        try {
            Field f = PendingResult.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(result);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public PendingResult getPendingResult() {
        return new PendingResult(mResultCode, mResultData, mResultExtras, mType, mOrderedHint,
                mInitialStickyHint, mToken, mSendingUser, mFlags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeInt(mOrderedHint ? 1 : 0);
        dest.writeInt(mInitialStickyHint ? 1 : 0);
        dest.writeStrongBinder(mToken);
        dest.writeInt(mSendingUser);
        dest.writeInt(mFlags);
        dest.writeInt(mResultCode);
        dest.writeString(mResultData);
        dest.writeBundle(mResultExtras);
    }

    public static final Creator<PendingResultInfo> CREATOR = new Creator<PendingResultInfo>() {
        @Override
        public PendingResultInfo createFromParcel(Parcel source) {
            return new PendingResultInfo(source);
        }

        @Override
        public PendingResultInfo[] newArray(int size) {
            return new PendingResultInfo[size];
        }
    };
}
