package com.melvabex.sandbox.s.packageinstaller;

import android.content.pm.IPackageInstallObserver2;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One install request or install event of a package in the sandbox: who asked (vuid, installer),
 * which package and apk, the observer to report to and, for a finished install, its result code.
 */
public class PackageInstallInfo implements Parcelable {

    public int vuid;
    public String packageName;
    public IPackageInstallObserver2 observer2;
    public String apkPath;
    public String installer;
    public int resultCode;

    public PackageInstallInfo() {
    }

    protected PackageInstallInfo(Parcel in) {
        vuid = in.readInt();
        packageName = in.readString();
        observer2 = IPackageInstallObserver2.Stub.asInterface(in.readStrongBinder());
        apkPath = in.readString();
        installer = in.readString();
        resultCode = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(vuid);
        dest.writeString(packageName);
        dest.writeStrongBinder(observer2 != null ? observer2.asBinder() : null);
        dest.writeString(apkPath);
        dest.writeString(installer);
        dest.writeInt(resultCode);
    }

    public static final Creator<PackageInstallInfo> CREATOR = new Creator<PackageInstallInfo>() {
        @Override
        public PackageInstallInfo createFromParcel(Parcel source) {
            return new PackageInstallInfo(source);
        }

        @Override
        public PackageInstallInfo[] newArray(int size) {
            return new PackageInstallInfo[size];
        }
    };
}
