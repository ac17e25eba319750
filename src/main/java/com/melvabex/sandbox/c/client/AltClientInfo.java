package com.melvabex.sandbox.c.client;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a new process tells the server about itself: its pid and its client binder.
 */
public class AltClientInfo implements Parcelable {

    public int pid;
    public IAltClient client;

    public AltClientInfo(int pid, IAltClient client) {
        this.pid = pid;
        this.client = client;
    }

    protected AltClientInfo(Parcel in) {
        pid = in.readInt();
        client = IAltClient.AltClientStub.asInterface(in.readStrongBinder());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pid);
        dest.writeStrongBinder(client != null ? client.asBinder() : null);
    }

    public static final Creator<AltClientInfo> CREATOR = new Creator<AltClientInfo>() {
        @Override
        public AltClientInfo createFromParcel(Parcel source) {
            return new AltClientInfo(source);
        }

        @Override
        public AltClientInfo[] newArray(int size) {
            return new AltClientInfo[size];
        }
    };
}
