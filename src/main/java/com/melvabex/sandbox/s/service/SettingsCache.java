/*
 * Keeps per-user overrides of system, secure and global settings, loaded lazily from one
 * Parcel-encoded file per user and written back on a background thread five seconds after that
 * user's last change. getSetting returns a stored override when the key is present and otherwise
 * reads the device value through the ContentResolver; putSetting stores an override and schedules
 * the save. The file holds an int version, then three sections in system, secure, global order,
 * each an int count followed by key and value strings. The save thread is started on demand and
 * quit a minute after a save if no other save is pending.
 */
package com.melvabex.sandbox.s.service;

import android.content.ContentResolver;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;

import com.melvabex.sandbox.activity.LocalPackageService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SettingsCache {
    private static final int MSG_SAVE = 1;
    private static final int MSG_STOP = 2;
    /**
     * Has the same value as MSG_SAVE, so a message whose what is 1 is always handled as a save.
     */
    private static final int MSG_WRITE = 1;
    private SparseArray<Map<String, String>> systemSettings;
    private SparseArray<Map<String, String>> secureSettings;
    private SparseArray<Map<String, String>> globalSettings;
    private ContentResolver resolver;
    private HandlerThread saveThread;
    private SaveHandler saveHandler;
    private AltActivityManager activityManager;
    /**
     * Indexed by the type argument: 0 system, 1 secure, 2 global; any other type throws
     * ArrayIndexOutOfBoundsException.
     */
    private SparseArray<Map<String, String>>[] settingsTables;

    public SettingsCache(AltActivityManager manager) {
        this.systemSettings = new SparseArray<>();
        this.secureSettings = new SparseArray<>();
        this.globalSettings = new SparseArray<>();
        this.resolver = manager.getContext().getContentResolver();
        this.settingsTables = new SparseArray[]{this.systemSettings, this.secureSettings, this.globalSettings};
    }

    private void loadSettings(int userId) {
        HashMap<String, String> systemBuffer = new HashMap<>();
        HashMap<String, String> secureBuffer = new HashMap<>();
        HashMap<String, String> globalBuffer = new HashMap<>();
        // Empty tables are installed before reading, so a missing, short or bad file still leaves
        // the user loaded with no overrides, and the file is not read again.
        this.systemSettings.put(userId, systemBuffer);
        this.secureSettings.put(userId, secureBuffer);
        this.globalSettings.put(userId, globalBuffer);
        String dataPath = LocalPackageService.getSettingsProviderDataPath(userId);
        File dataFile = new File(dataPath);
        if(dataFile.exists()) {
            // The length is cast to int and the file must arrive in a single read; a short read
            // returns with the empty tables.
            byte[] fileBytes = new byte[((int)dataFile.length())];
            byte[] inputBytes = null;
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(dataFile);
                if(stream.read(fileBytes) != fileBytes.length) {
                    return;
                }
                inputBytes = fileBytes;
            }
            catch(IOException e2) {
                e2.printStackTrace();
            }
            finally {
                if(stream != null) {
                    try {
                        stream.close();
                    }
                    catch(IOException e3) {
                        e3.printStackTrace();
                    }
                }
            }

            if(inputBytes == null) {
                return;
            }
            Parcel parcel = Parcel.obtain();
            try {
                parcel.unmarshall(inputBytes, 0, inputBytes.length);
                parcel.setDataPosition(0);
                // A version above 1 returns with the tables still empty.
                int version = parcel.readInt();
                // only format version 1 is understood
                if(version > 1) {
                    return;
                }

                int systemComplex = parcel.readInt();
                int i;
                for(i = 0; i < systemComplex; ++i) {
                    systemBuffer.put(parcel.readString(), parcel.readString());
                }

                int secureComplex = parcel.readInt();
                for(i = 0; i < secureComplex; ++i) {
                    secureBuffer.put(parcel.readString(), parcel.readString());
                }

                int globalComplex = parcel.readInt();
                for(i = 0; i < globalComplex; ++i) {
                    globalBuffer.put(parcel.readString(), parcel.readString());
                }
            }
            catch(Exception e5) {
                // A malformed parcel keeps whatever pairs were read before the failure.
                e5.printStackTrace();
            }
            finally {
                parcel.recycle();
            }
        }
    }

    private static void writeMap(Map mapToRead, Parcel dataHolder) {
        if(mapToRead != null) {
            // A null map is written as count 0, so the reader always finds three sections.
            dataHolder.writeInt(mapToRead.size());
            for(Object s : mapToRead.keySet()) {
                dataHolder.writeString(((String)s));
                dataHolder.writeString(((String)mapToRead.get(s)));
            }
        }
        else {
            dataHolder.writeInt(0);
        }
    }

    /**
     * Restarts the user's 5-second timer. Only that user's pending save is dropped, so rapid
     * changes lead to one write per user.
     */
    private void scheduleSave(int userId) {
        synchronized(SettingsCache.class) {
            if(this.saveThread == null) {
                this.saveThread = new HandlerThread("save");
                this.saveThread.start();
                this.saveHandler = new SaveHandler(this.saveThread.getLooper());
            }

            // The token is the user's system map; removeMessages matches by object identity, so
            // each user's pending save is found separately.
            Map<String, String> userToken = this.systemSettings.get(userId);
            this.saveHandler.removeMessages(MSG_SAVE, userToken);
            this.saveHandler.sendMessageDelayed(this.saveHandler.obtainMessage(MSG_SAVE, userId, 0, userToken), 5000);
        }
    }

    private void saveSettings(int userId) {
        FileOutputStream stream;
        File file;
        Parcel parcel = Parcel.obtain();
        try {
            String dataPath = LocalPackageService.getSettingsProviderDataPath(userId);
            // Writes version 1 and then the three maps in the same order loadSettings reads them.
            parcel.writeInt(1);
            writeMap(this.systemSettings.get(userId), parcel);
            writeMap(this.secureSettings.get(userId), parcel);
            writeMap(this.globalSettings.get(userId), parcel);
            byte[] bytes = parcel.marshall();
            if(bytes != null && bytes.length > 0) {
                try {
                    file = new File(dataPath);
                    if(!file.exists()) {
                        file.createNewFile();
                    }

                    // FileOutputStream truncates the file, so the new bytes replace the old
                    // content.
                    stream = new FileOutputStream(file);
                    stream.write(bytes);
                    stream.close();
                }
                catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            parcel.recycle();
        }

        // With no save left pending, a stop message is queued to quit the thread in 60 seconds; it
        // is skipped if a save is pending by then.
        if(!this.saveHandler.hasMessages(MSG_SAVE)) {
            this.saveHandler.sendEmptyMessageDelayed(MSG_STOP, 60000);
        }
    }

    /**
     * Loads the user's file on first access. A key stored with a null value returns null without
     * falling back, since containsKey decides; global settings below API 17 give null.
     */
    public final String getSetting(int userId, int type, String setting) {
        Map<String, String> table = this.settingsTables[type].get(userId);
        if(table == null) {
            synchronized(SettingsCache.class) {
                this.loadSettings(userId);
            }

            // Read again because loadSettings has replaced the null entry with a fresh map.
            table = this.settingsTables[type].get(userId);
        }

        if(table.containsKey(setting)) {
            return table.get(setting);
        }

        switch(type) {
            case 0: {
                return Settings.System.getString(this.resolver, setting);
            }
            case 1: {
                return Settings.Secure.getString(this.resolver, setting);
            }
            case 2: {
                if(Build.VERSION.SDK_INT < 17) {
                    break;
                }

                return Settings.Global.getString(this.resolver, setting);
            }
        }

        return null;
    }

    public final void putSetting(int userId, int type, String setting, String value) {
        SparseArray<Map<String, String>> tables = this.settingsTables[type];
        synchronized(SettingsCache.class) {
            if(tables.get(userId) == null) {
                this.loadSettings(userId);
            }

            Map<String, String> table = tables.get(userId);
            // TextUtils.equals treats two nulls as equal, so writing an unchanged value schedules
            // no save.
            if(!TextUtils.equals(table.get(setting), value)) {
                table.put(setting, value);
                // Java monitors are reentrant, so taking the same class lock again does not block.
                synchronized(SettingsCache.class) {
                    if (this.saveThread == null) {
                        this.saveThread = new HandlerThread("save");
                        this.saveThread.start();
                        this.saveHandler = new SaveHandler(this.saveThread.getLooper());
                    }

                    Map<String, String> userToken = this.systemSettings.get(userId);
                    this.saveHandler.removeMessages(MSG_SAVE, userToken);
                    // For user 0, changes at 0 s and 3 s remove the first message and leave one
                    // save at 8 s.
                    this.saveHandler.sendMessageDelayed(this.saveHandler.obtainMessage(MSG_SAVE, userId, 0, userToken), 5000);
                }
            }
        }
    }

    /**
     * Runs on the save thread's looper; arg1 of a save message carries the user id.
     */
    final class SaveHandler extends Handler {

        private SettingsCache service;

        public SaveHandler(Looper looper) {
            super(looper);
            this.service = SettingsCache.this;
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SAVE:
                    this.service.saveSettings(msg.arg1);
                    break;
                case MSG_STOP:
                    synchronized (SettingsCache.class) {
                        // putSetting holds this same class lock while scheduling, so a save queued
                        // just before is seen here, and one queued after finds saveThread null and
                        // starts a new thread.
                        if (!this.hasMessages(MSG_SAVE)) {
                            this.removeMessages(MSG_STOP);
                            this.service.saveThread.quit();
                            this.service.saveThread = null;
                            this.service.saveHandler = null;
                        }
                        break;
                    }
            }
        }
    }
}
