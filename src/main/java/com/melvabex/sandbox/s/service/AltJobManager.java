package com.melvabex.sandbox.s.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.text.TextUtils;

/**
 * Holds the key (vuid, package, job id) and the config (real id, service class, extras) of a
 * virtual app's job.
 */
public class AltJobManager {

    public static class JobId implements Parcelable {
      public int vuid;
      public String packageName;
      public int jobId;

      public JobId(int vuid, String packageName, int jobId) {
        this.vuid = vuid;
        this.packageName = packageName;
        this.jobId = jobId;
      }

      public JobId(Parcel in) {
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
        if (obj instanceof JobId) {
          JobId jobId = (JobId) obj;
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

      public static final Creator<JobId> CREATOR = new Creator<JobId>() {
        @Override
        public JobId createFromParcel(Parcel in) {
          return new JobId(in);
        }

        @Override
        public JobId[] newArray(int size) {
          return new JobId[size];
        }
      };
    }

    /**
     * Carries realId, className and optional extras across binder. extras may be null.
     */
    public static class JobConfig implements Parcelable {
        public int realId;
        public String className;
        public PersistableBundle extras;

        public JobConfig(int realId, String className, PersistableBundle extras) {
            this.realId = realId;
            this.className = className;
            this.extras = extras;
        }

        public JobConfig(Parcel in) {
            realId = in.readInt();
            className = in.readString();
            // An int flag precedes the bundle. With 0 no bundle is read and extras stays null.
            boolean hasExtras = in.readInt() != 0;
            if (hasExtras) {
                extras = in.readPersistableBundle();
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order and the presence flag must match the Parcel constructor.
            dest.writeInt(realId);
            dest.writeString(className);
            if (extras != null) {
                dest.writeInt(1);
                dest.writePersistableBundle(extras);
            } else {
                dest.writeInt(0);
            }
        }

        public static final Creator<JobConfig> CREATOR = new Creator<JobConfig>() {
            @Override
            public JobConfig createFromParcel(Parcel in) {
                return new JobConfig(in);
            }

            @Override
            public JobConfig[] newArray(int size) {
                return new JobConfig[size];
            }
        };
    }
}
