/*
 * Registers itself as the "persistent" service and keeps one optional byte block and an OEM-unlock
 * flag in a config file. Every public call reloads the whole file, and calls that change state
 * save the whole config back. All of this runs under the instance lock, so read-modify-write steps
 * on this object do not interleave. A config that cannot be parsed falls back to the default: flag
 * false and no block.
 */
package com.melvabex.sandbox.s.service;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.melvabex.sandbox.activity.LocalPackageService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class AltPersistentStorage extends IAltPersistentStorage.PersistentStorageStub {

    private static final String CONFIG_FILE_NAME = "persistent.ini";
    /**
     * This is the value getMaximumDataBlockSize reports: 1024 * 1024 * 2 = 2,097,152 bytes.
     */
    private static final long MAX_DATA_BLOCK_SIZE = 1024 * 1024 * 2; // 2 MB

    private File configFile;
    private Context context;

    public AltPersistentStorage(final ServiceManager serviceManager) {
        configFile = LocalPackageService.getConfigPath(CONFIG_FILE_NAME);
        // Registration happens in the constructor, so the service is reachable as soon as the
        // object exists.
        serviceManager.addService("persistent", this);
    }

    private PersistentStorageConfig loadConfig() {
        // Copies the file into memory in 4 KB chunks. If an IOException occurs, for example when
        // the file is absent, the buffer keeps whatever was read before it, possibly nothing.
        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4 * 1024];
            FileInputStream istream = new FileInputStream(configFile);
            int n;
            while ((n = istream.read(buffer)) > 0) {
                ostream.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Parcel p = Parcel.obtain();
        try {
            byte[] data = ostream.toByteArray();
            // unmarshall loads the bytes into the parcel, and setDataPosition(0) rewinds it so
            // reading starts at the first field.
            p.unmarshall(data, 0, data.length);
            p.setDataPosition(0);
            return PersistentStorageConfig.CREATOR.createFromParcel(p);
        } catch (Exception e) {
            return new PersistentStorageConfig();
        } finally {
            p.recycle();
        }
    }

    private void saveConfig(final PersistentStorageConfig config) {
        Parcel p = Parcel.obtain();
        try {
            config.writeToParcel(p, 0);
            // Replaces the whole file with the marshalled parcel. Failures are only printed, so
            // callers cannot tell that a save did not happen.
            FileOutputStream ostream = new FileOutputStream(configFile);
            ostream.write(p.marshall());
            ostream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            p.recycle();
        }
    }

    @Override
    public final int getDataBlockSize() {
        synchronized (this) {
            PersistentStorageConfig data = loadConfig();
            // When no block is stored, the reported size is 0.
            return data.datablock == null ? 0 : data.datablock.length;
        }
    }

    @Override
    public final long getMaximumDataBlockSize() {
        return MAX_DATA_BLOCK_SIZE;
    }

    @Override
    public final boolean getOemUnlockEnabled() {
        synchronized (this) {
            return loadConfig().oemUnlockEnabled;
        }
    }

    @Override
    public final byte[] read() {
        synchronized (this) {
            // Returns null when no block is stored.
            return loadConfig().datablock;
        }
    }

    @Override
    public final void setOemUnlockEnabled(final boolean enabled) {
        synchronized (this) {
            PersistentStorageConfig data = loadConfig();
            data.oemUnlockEnabled = enabled;
            saveConfig(data);
        }
    }

    @Override
    public final void wipe() {
        synchronized (this) {
            PersistentStorageConfig data = loadConfig();
            // Wiping clears only the block, and oemUnlockEnabled keeps its value.
            data.datablock = null;
            saveConfig(data);
        }
    }

    @Override
    public final int write(final byte[] data) {
        synchronized (this) {
            PersistentStorageConfig config = loadConfig();
            config.datablock = data;
            saveConfig(config);
            // Returns the number of bytes stored. Passing null clears the block and returns 0.
            return data == null ? 0 : data.length;
        }
    }

    /**
     * The file's whole content: one flag and one byte block, written and read as a single parcel.
     */
    public static class PersistentStorageConfig implements Parcelable {

        public static final Creator<PersistentStorageConfig> CREATOR = new Creator<PersistentStorageConfig>() {
            @Override
            public PersistentStorageConfig createFromParcel(final Parcel source) {
                return new PersistentStorageConfig(source);
            }

            @Override
            public PersistentStorageConfig[] newArray(final int size) {
                return new PersistentStorageConfig[size];
            }
        };

        public boolean oemUnlockEnabled = false;
        public byte[] datablock = null;

        public PersistentStorageConfig() {
        }

        protected PersistentStorageConfig(final Parcel in) {
            // The flag is stored as one byte, followed by the array. createByteArray gives back
            // null when writeByteArray was given null.
            oemUnlockEnabled = in.readByte() != 0x00;
            datablock = in.createByteArray();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeByte((byte) (oemUnlockEnabled ? 0x01 : 0x00));
            dest.writeByteArray(datablock);
        }
    }
}
