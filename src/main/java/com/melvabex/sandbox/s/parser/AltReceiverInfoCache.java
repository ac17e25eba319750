/*
 * Parcelable record of a receiver's process name, component and intent filters. The Parcel
 * constructor must read the fields in the order writeToParcel writes them: the string, a 0/1 flag,
 * then the component if present, then the typed filter array.
 */
package com.melvabex.sandbox.s.parser;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Parcel;
import android.os.Parcelable;

public class AltReceiverInfoCache implements Parcelable {
	public String processName;
	public ComponentName componentName;
	public IntentFilter[] intentFilters;

	public AltReceiverInfoCache() {
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(processName);
		// The presence flag lets a null component round-trip; the reader checks for 1.
		if (componentName == null) {
			out.writeInt(0);
		} else {
			out.writeInt(1);
			componentName.writeToParcel(out, flags);
		}
		out.writeTypedArray(intentFilters, flags);
	}

	public static final Parcelable.Creator<AltReceiverInfoCache> CREATOR =
			new Parcelable.Creator<AltReceiverInfoCache>() {
				public AltReceiverInfoCache createFromParcel(Parcel in) {
					return new AltReceiverInfoCache(in);
				}

				public AltReceiverInfoCache[] newArray(int size) {
					return new AltReceiverInfoCache[size];
				}
			};

	protected AltReceiverInfoCache(Parcel in) {
		processName = in.readString();
		if (in.readInt() == 1) {
			componentName = ComponentName.CREATOR.createFromParcel(in);
		}
		// If building the filter array runs out of memory, intentFilters stays null and the reader
		// reads one int.
		try {
			intentFilters = in.createTypedArray(IntentFilter.CREATOR);
		} catch (OutOfMemoryError e) {
			in.readInt();
		}
	}
}
