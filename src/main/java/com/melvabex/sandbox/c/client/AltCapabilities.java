package com.melvabex.sandbox.c.client;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * How a virtual process runs its apps: which packages keep the host uid, and whether apps keep
 * their original data dir instead of one under the sandbox root.
 */
public class AltCapabilities implements Parcelable {

    /**
     * No package on the host uid, data dirs under the sandbox root.
     */
    public static final AltCapabilities DEFAULT = new AltCapabilities(Collections.<String>emptySet(), false);

    private final Set<String> hostUidPackages;
    private final boolean originalDataDir;

    public AltCapabilities(Collection<String> hostUidPackages, boolean originalDataDir) {
        this.hostUidPackages = new HashSet<>(hostUidPackages);
        this.originalDataDir = originalDataDir;
    }

    public boolean usesHostUid(String pkg) {
        return hostUidPackages.contains(pkg);
    }

    public boolean usesOriginalDataDir() {
        return originalDataDir;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(new ArrayList<>(hostUidPackages));
        dest.writeInt(originalDataDir ? 1 : 0);
    }

    public static final Creator<AltCapabilities> CREATOR = new Creator<AltCapabilities>() {
        @Override
        public AltCapabilities createFromParcel(Parcel source) {
            return new AltCapabilities(source.createStringArrayList(), source.readInt() != 0);
        }

        @Override
        public AltCapabilities[] newArray(int size) {
            return new AltCapabilities[size];
        }
    };
}
