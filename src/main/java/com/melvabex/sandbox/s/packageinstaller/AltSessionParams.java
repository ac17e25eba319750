package com.melvabex.sandbox.s.packageinstaller;

import android.content.pm.PackageInstaller;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parts of a PackageInstaller.SessionParams an install session in the sandbox works with,
 * copied so they cross the binder without the framework's own parcel layout.
 */
public class AltSessionParams implements Parcelable {

    public int mode;
    public int installFlags;
    public int installLocation;
    public long sizeBytes;
    public String appPackageName;
    public Bitmap appIcon;
    public String appLabel;
    public long appIconLastModified;
    public Uri originatingUri;
    public Uri referrerUri;
    public String abiOverride;

    public AltSessionParams() {
    }

    protected AltSessionParams(Parcel in) {
        mode = in.readInt();
        installFlags = in.readInt();
        installLocation = in.readInt();
        sizeBytes = in.readLong();
        appPackageName = in.readString();
        appIcon = in.readTypedObject(Bitmap.CREATOR);
        appLabel = in.readString();
        appIconLastModified = in.readLong();
        originatingUri = in.readTypedObject(Uri.CREATOR);
        referrerUri = in.readTypedObject(Uri.CREATOR);
        abiOverride = in.readString();
    }

    public static AltSessionParams fromSessionParams(PackageInstaller.SessionParams sp) {
        AltSessionParams params = new AltSessionParams();
        params.mode = sp.mode;
        params.installFlags = sp.installFlags;
        params.installLocation = sp.installLocation;
        params.sizeBytes = sp.sizeBytes;
        params.appPackageName = sp.appPackageName;
        params.appIcon = sp.appIcon;
        params.appLabel = sp.appLabel;
        params.appIconLastModified = sp.appIconLastModified;
        params.originatingUri = sp.originatingUri;
        params.referrerUri = sp.referrerUri;
        params.abiOverride = sp.abiOverride;
        return params;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
        dest.writeInt(installFlags);
        dest.writeInt(installLocation);
        dest.writeLong(sizeBytes);
        dest.writeString(appPackageName);
        dest.writeTypedObject(appIcon, flags);
        dest.writeString(appLabel);
        dest.writeLong(appIconLastModified);
        dest.writeTypedObject(originatingUri, flags);
        dest.writeTypedObject(referrerUri, flags);
        dest.writeString(abiOverride);
    }

    public static final Creator<AltSessionParams> CREATOR = new Creator<AltSessionParams>() {
        @Override
        public AltSessionParams createFromParcel(Parcel source) {
            return new AltSessionParams(source);
        }

        @Override
        public AltSessionParams[] newArray(int size) {
            return new AltSessionParams[size];
        }
    };
}
