package com.melvabex.sandbox.s.packageinstaller;

import android.content.pm.PackageInstaller;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The state of an install session in the sandbox, in the shape of a PackageInstaller.SessionInfo,
 * which toSessionInfo builds for the app that asks.
 */
public class AltSessionInfo implements Parcelable {

    public int sessionId;
    public int userId;
    public String installerPackageName;
    public String resolvedBaseCodePath;
    public float progress;
    public boolean sealed;
    public boolean active;
    public int mode;
    public long sizeBytes;
    public String appPackageName;
    public Bitmap appIcon;
    public long appIconLastModified;
    public String appLabel;

    public AltSessionInfo() {
    }

    protected AltSessionInfo(Parcel in) {
        sessionId = in.readInt();
        userId = in.readInt();
        installerPackageName = in.readString();
        resolvedBaseCodePath = in.readString();
        progress = in.readFloat();
        sealed = in.readInt() != 0;
        active = in.readInt() != 0;
        mode = in.readInt();
        sizeBytes = in.readLong();
        appPackageName = in.readString();
        appIcon = in.readTypedObject(Bitmap.CREATOR);
        appIconLastModified = in.readLong();
        appLabel = in.readString();
    }

    public PackageInstaller.SessionInfo toSessionInfo() {
        PackageInstaller.SessionInfo info = new PackageInstaller.SessionInfo();
        info.sessionId = sessionId;
        info.userId = userId;
        info.installerPackageName = installerPackageName;
        info.resolvedBaseCodePath = resolvedBaseCodePath;
        info.progress = progress;
        info.sealed = sealed;
        info.active = active;
        info.mode = mode;
        info.sizeBytes = sizeBytes;
        info.appPackageName = appPackageName;
        info.appIcon = appIcon;
        info.appLabel = appLabel;
        return info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sessionId);
        dest.writeInt(userId);
        dest.writeString(installerPackageName);
        dest.writeString(resolvedBaseCodePath);
        dest.writeFloat(progress);
        dest.writeInt(sealed ? 1 : 0);
        dest.writeInt(active ? 1 : 0);
        dest.writeInt(mode);
        dest.writeLong(sizeBytes);
        dest.writeString(appPackageName);
        dest.writeTypedObject(appIcon, flags);
        dest.writeLong(appIconLastModified);
        dest.writeString(appLabel);
    }

    public static final Creator<AltSessionInfo> CREATOR = new Creator<AltSessionInfo>() {
        @Override
        public AltSessionInfo createFromParcel(Parcel source) {
            return new AltSessionInfo(source);
        }

        @Override
        public AltSessionInfo[] newArray(int size) {
            return new AltSessionInfo[size];
        }
    };
}
