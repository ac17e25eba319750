package com.melvabex.sandbox.s.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AltJobManager$JobId implements Parcelable {
  public int vuid;
  public String packageName;
  public int jobId;

  public AltJobManager$JobId(int vuid, String packageName, int jobId) {
    this.vuid = vuid;
    this.packageName = packageName;
    this.jobId = jobId;
  }

  public AltJobManager$JobId(Parcel in) {
    this.vuid = in.readInt();
    this.packageName = in.readString();
    this.jobId = in.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(vuid);
    dest.writeString(packageName);
    dest.writeInt(jobId);
  }

  /**
   * Equal when vuid, jobId and packageName all match. TextUtils.equals treats two null package
   * names as equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof AltJobManager$JobId) {
      AltJobManager$JobId jobId = (AltJobManager$JobId) obj;
      return jobId.vuid == vuid
          && jobId.jobId == this.jobId
          && TextUtils.equals(packageName, jobId.packageName);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // packageName must be non-null here even though equals accepts null. Different ids may hash
    // alike: vuid 0 with jobId 5 and vuid 5 with jobId 0 both give 5 plus the name hash. equals
    // tells them apart.
    return vuid + jobId + packageName.hashCode();
  }

  public static final Creator<AltJobManager$JobId> CREATOR = new Creator<AltJobManager$JobId>() {
    @Override
    public AltJobManager$JobId createFromParcel(Parcel in) {
      return new AltJobManager$JobId(in);
    }

    @Override
    public AltJobManager$JobId[] newArray(int size) {
      return new AltJobManager$JobId[size];
    }
  };
}
