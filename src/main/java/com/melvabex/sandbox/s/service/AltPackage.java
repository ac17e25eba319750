/*
 * Records the sandbox's state for one package: install time, per-component enabled flags, disabled
 * static components, library, dex and plugin flags, installer, notification state, and stopped and
 * mock flags. There are two wire formats. The pair writeToParcel and the Parcel constructor, which
 * CREATOR uses, includes the disabled-static-components set. The pair writePackage and readPackage
 * leaves that set out. Data must therefore be read by the same pair that wrote it.
 */
package com.melvabex.sandbox.s.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 每个包的模拟条目
 *
 */
public class AltPackage implements Parcelable {

    public String packageName;
    public long installTime;
    public Map<String, Boolean> componentStatus;
    public Set<String> disableStaticComponents;
    public boolean customLibraries;
    public boolean customDex;
    public boolean isPlugin;
    public String installer;
    public int notificationState;
    public boolean stopped;
    public boolean mockmode;

    /**
     * Both collections start empty so the parcel readers can put entries into them directly.
     */
    AltPackage() {
        componentStatus = new HashMap<>();
        disableStaticComponents = new HashSet<>();
    }

    AltPackage(Parcel source) {
        // Chaining to the no-argument constructor creates both collections before the loops below
        // fill them.
        this();
        packageName = source.readString();
        installTime = source.readLong();
        // The count prefix comes from writeToParcel. A count of 2 reads two name/flag pairs, and a
        // count of 0 leaves the map empty.
        int count = source.readInt();
        for (int i = 0; i < count; i++) {
            String component = source.readString();
            // Booleans travel as ints, and any nonzero value reads back as true.
            boolean enabled = source.readInt() != 0;
            componentStatus.put(component, enabled);
        }
        count = source.readInt();
        for (int i = 0; i < count; i++) {
            disableStaticComponents.add(source.readString());
        }
        customLibraries = source.readInt() != 0;
        customDex = source.readInt() != 0;
        isPlugin = source.readInt() != 0;
        installer = source.readString();
        notificationState = source.readInt();
        stopped = source.readInt() != 0;
        mockmode = source.readInt() != 0;
    }

    /**
     * The map and the set are copied into new containers, so later puts or removes on either
     * object do not affect the other.
     */
    AltPackage(AltPackage copy) {
        packageName = copy.packageName;
        installTime = copy.installTime;
        componentStatus = new HashMap<>(copy.componentStatus);
        disableStaticComponents = new HashSet<>(copy.disableStaticComponents);
        customLibraries = copy.customLibraries;
        customDex = copy.customDex;
        isPlugin = copy.isPlugin;
        installer = copy.installer;
        notificationState = copy.notificationState;
        stopped = copy.stopped;
        mockmode = copy.mockmode;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(packageName);
        dest.writeLong(installTime);
        // The layout is: name, install time, component count with name/flag pairs,
        // static-component count with names, then the remaining scalars. The Parcel constructor
        // reads the fields in exactly this order.
        dest.writeInt(componentStatus.size());
        for (Map.Entry<String, Boolean> entry : componentStatus.entrySet()) {
            dest.writeString(entry.getKey());
            // Each map value is unboxed here, so every entry in componentStatus needs a non-null
            // Boolean.
            dest.writeInt(entry.getValue() ? 1 : 0);
        }
        dest.writeInt(disableStaticComponents.size());
        for (String entry : disableStaticComponents) {
            dest.writeString(entry);
        }
        dest.writeInt(customLibraries ? 1 : 0);
        dest.writeInt(customDex ? 1 : 0);
        dest.writeInt(isPlugin ? 1 : 0);
        dest.writeString(installer);
        dest.writeInt(notificationState);
        dest.writeInt(stopped ? 1 : 0);
        dest.writeInt(mockmode ? 1 : 0);
    }

    /**
     * Reads the shorter layout written by writePackage, which has no disabled-static-components
     * section, so that set comes back empty. Given a parcel from writeToParcel, it would misread
     * every field after the component map.
     */
    static AltPackage readPackage(Parcel in) {
        AltPackage af = new AltPackage();
        af.packageName = in.readString();
        af.installTime = in.readLong();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String component = in.readString();
            boolean enabled = in.readInt() != 0;
            af.componentStatus.put(component, enabled);
        }
        af.customLibraries = in.readInt() != 0;
        af.customDex = in.readInt() != 0;
        af.isPlugin = in.readInt() != 0;
        af.installer = in.readString();
        af.notificationState = in.readInt();
        af.stopped = in.readInt() != 0;
        af.mockmode = in.readInt() != 0;
        return af;
    }

    /**
     * Writes the same fields as writeToParcel but skips disableStaticComponents, matching what
     * readPackage expects.
     */
    static void writePackage(AltPackage packageSetting, Parcel out) {
        out.writeString(packageSetting.packageName);
        out.writeLong(packageSetting.installTime);
        out.writeInt(packageSetting.componentStatus.size());
        for (Map.Entry<String, Boolean> entry : packageSetting.componentStatus.entrySet()) {
            out.writeString(entry.getKey());
            out.writeInt(entry.getValue() ? 1 : 0);
        }
        out.writeInt(packageSetting.customLibraries ? 1 : 0);
        out.writeInt(packageSetting.customDex ? 1 : 0);
        out.writeInt(packageSetting.isPlugin ? 1 : 0);
        out.writeString(packageSetting.installer);
        out.writeInt(packageSetting.notificationState);
        out.writeInt(packageSetting.stopped ? 1 : 0);
        out.writeInt(packageSetting.mockmode ? 1 : 0);
    }

    /**
     * CREATOR goes through the Parcel constructor, so it expects the full layout from
     * writeToParcel.
     */
    public static final Creator<AltPackage> CREATOR = new Creator<AltPackage>() {
        private static AltPackage createPackage(Parcel p) {
            return new AltPackage(p);
        }

        private static AltPackage[] newPackageArray(int s) {
            return new AltPackage[s];
        }

        @Override
        public AltPackage createFromParcel(Parcel source) {
            return createPackage(source);
        }

        @Override
        public AltPackage[] newArray(int size) {
            return newPackageArray(size);
        }
    };
}
