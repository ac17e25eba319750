/*
 * A singleton binder service that records download requests per user, keeps them in a
 * Parcel-encoded config file, and rewrites download-complete broadcasts for the component that
 * asked to be notified. systemReady loads the file, drops requests whose ids are no longer in the
 * system download provider, and registers the binder under "download". Requests sit in a
 * SparseArray of lists keyed by user id, and access to them is synchronized on that array. Changes
 * schedule a delayed save on a main-looper handler. Observers are told of completions under their
 * own lock.
 */
package com.melvabex.sandbox.s.download;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.SparseArray;

import com.melvabex.sandbox.activity.LocalPackageService;
import com.melvabex.sandbox.s.service.AltActivityManager;
import com.melvabex.sandbox.s.service.ServiceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AltDownloadManager extends IAltDownloadManager.AltDownloadManagerStub {
    private static final int MSG_SAVE_CONFIG = 1;
    private static final String CONFIG_FILE_NAME = ".downloadconfig";
    /**
     * Written first in the file. On load, a file with a higher version is ignored and a version of
     * zero or below is rewritten.
     */
    private static final int CONFIG_VERSION = 1;
    private static volatile AltDownloadManager instance;
    /**
     * Raised by enqueue; getDownloadConfig compares it with the client's last seen value to decide
     * whether to copy requests.
     */
    private volatile int revision = 1;
    /**
     * Returning false lets Handler's own handleMessage run after this callback, as Handler does by
     * default.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message msg) {
            switch (msg.what) {
                case AltDownloadManager.MSG_SAVE_CONFIG:
                    AltDownloadManager.this.saveConfig();
                    break;
            }
            return false;
        }
    };
    private List<IDownloadObserver> observers;
    private final SparseArray<List<AltDownloadRequest>> requests;
    private AltActivityManager activityManager;
    private Handler handler;

    public interface IDownloadObserver {
        void onDownLoadRemove(long... ids);

        void onDownLoadStart(int userId, long key, String tag, String path);

        void onDownloadComplete(long id);
    }

    /**
     * Removing the pending message first means a burst of changes leads to a single save, made
     * 5000 ms after the last one.
     */
    private void scheduleSave() {
        this.handler.removeMessages(MSG_SAVE_CONFIG);
        this.handler.sendEmptyMessageDelayed(MSG_SAVE_CONFIG, 5000);
    }

    /**
     * Compares the stored requests with the _id column of the download provider. If the cursor is
     * null, nothing changes.
     */
    private void pruneRemovedRequests() {
        Context ctx = this.activityManager.getContext();
        Cursor cursor = ctx.getContentResolver().query(Uri.parse("content://downloads/my_downloads"), new String[]{"_id"}, null, null, null);
        if (cursor != null) {
            // An empty provider means no stored download still exists, so every user's list is
            // cleared.
            if (cursor.getCount() > 0) {
                Set<Long> current = new HashSet();
                while (cursor.moveToNext()) {
                    current.add(Long.valueOf(cursor.getLong(0)));
                }
                boolean needsSave = false;
                synchronized (this.requests) {
                    int requestsSize = this.requests.size();
                    for (int i = 0; i < requestsSize; i++) {
                        List<AltDownloadRequest> reqList = this.requests.valueAt(i);
                        if (reqList != null) {
                            Iterator it = reqList.iterator();
                            while (it.hasNext()) {
                                // For example, with stored ids 4 and 7 and a provider that returns
                                // only 7, request 4 is removed and a save is scheduled.
                                if (!current.contains(Long.valueOf(((AltDownloadRequest) it.next()).id))) {
                                    it.remove();
                                    needsSave = true;
                                }
                            }
                        }
                    }
                }
                if (needsSave) {
                    scheduleSave();
                }
            } else {
                int count = this.requests.size();
                synchronized (this.requests) {
                    this.requests.clear();
                }
                if (count > 0) {
                    scheduleSave();
                }
            }
            cursor.close();
        }
    }

    /**
     * The file layout is: version, user count, then for each user its id, its request count and
     * its requests. It starts from an empty map, so a short read or a rejected version leaves no
     * requests.
     */
    private void loadConfig() {
        this.requests.clear();
        File configFile = LocalPackageService.getConfigPath(CONFIG_FILE_NAME);
        if (configFile.exists()) {
            Parcel p = Parcel.obtain();
            try {
                FileInputStream is = new FileInputStream(configFile);
                // The whole file is read in one call, and the config is dropped if fewer bytes
                // arrive than the file's length.
                byte[] data = new byte[((int) configFile.length())];
                int length = is.read(data);
                is.close();
                if (length != data.length) {
                    return;
                }
                p.unmarshall(data, 0, data.length);
                p.setDataPosition(0);
                int oldVersion = p.readInt();
                if (oldVersion > CONFIG_VERSION) {
                    return;
                }
                boolean needsSave = oldVersion <= 0;
                int installedUserCount = p.readInt();
                int[] systemUserIds = this.activityManager.getPackageManager().getUsers();
                synchronized (this.requests) {
                    for (int i = 0; i < installedUserCount; i++) {
                        boolean userExists = false;
                        int prevUserId = p.readInt();
                        for (int systemUserId : systemUserIds) {
                            if (systemUserId == prevUserId) {
                                userExists = true;
                                break;
                            }
                        }
                        int count = p.readInt();
                        List<AltDownloadRequest> requestList = new ArrayList();
                        // Requests are parsed even for users that no longer exist, so that the
                        // parcel position reaches the next user's record correctly.
                        for (int j = 0; j < count; j++) {
                            requestList.add(new AltDownloadRequest(p));
                        }
                        if (userExists) {
                            this.requests.put(prevUserId, requestList);
                        } else {
                            // The stale user's entries are dropped, and the file is rewritten
                            // without them.
                            needsSave = true;
                        }
                    }
                    if (needsSave) {
                        saveConfig();
                    }
                }
            } catch (Exception e) {
                // Corrupt data stops parsing here, and users read before the failure stay loaded.
                e.printStackTrace();
            } finally {
                p.recycle();
            }
        }
    }

    /**
     * Writes the layout that loadConfig reads. It runs on the calling thread and holds the
     * requests lock throughout, so no change can land between encoding and writing. The file is
     * overwritten in place.
     */
    private void saveConfig() {
        synchronized (this.requests) {
            byte[] rawData;
            Parcel p = Parcel.obtain();
            try {
                p.writeInt(CONFIG_VERSION);
                int count = this.requests.size();
                p.writeInt(count);
                for (int i = 0; i < count; i++) {
                    p.writeInt(this.requests.keyAt(i));
                    List<AltDownloadRequest> downloads = this.requests.valueAt(i);
                    p.writeInt(downloads.size());
                    for (int j = 0; j < downloads.size(); j++) {
                        downloads.get(j).writeToParcel(p, 0);
                    }
                }
                rawData = p.marshall();
            } finally {
                p.recycle();
            }
            File configFile = LocalPackageService.getConfigPath(CONFIG_FILE_NAME);
            FileOutputStream os;
            try {
                os = new FileOutputStream(configFile);
                os.write(rawData);
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Double-checked locking on a volatile field. Only the first caller's AltActivityManager is
     * used, and later arguments are ignored.
     */
    public static AltDownloadManager getInstance(AltActivityManager activityService) {
        if (instance == null) {
            synchronized (AltDownloadManager.class) {
                if (instance == null) {
                    instance = new AltDownloadManager(activityService);
                }
            }
        }
        return instance;
    }

    private AltDownloadManager(AltActivityManager activityService) {
        this.observers = new ArrayList();
        this.requests = new SparseArray();
        this.activityManager = activityService;
        // Delayed saves run on the main thread.
        this.handler = new Handler(Looper.getMainLooper(), this.callback);
    }

    public void systemReady() {
        // Loading must come first so that pruning checks the loaded entries; the binder is
        // published only after both steps.
        loadConfig();
        pruneRemovedRequests();
        ServiceManager.getInstance().addService("download", asBinder());
    }

    @Override
    public void onMobileAppDownloadAutoCancel(String path) {
        this.activityManager.onMobileAppDownloadAutoCancel(path);
    }

    @Override
    public void enqueue(int userId, AltDownloadRequest request) {
        synchronized (this.requests) {
            // Raised inside the lock, so a concurrent getDownloadConfig sees the new revision
            // together with the added request.
            this.revision++;
            List<AltDownloadRequest> reqList = this.requests.get(userId);
            if (reqList == null) {
                reqList = new ArrayList();
                this.requests.put(userId, reqList);
            }
            reqList.add(request);
        }
        Object[] args = new Object[]{Long.valueOf(request.id), request.packageName, request.notificationPkg, request.notificationClass, request.notificationextras};
        scheduleSave();
    }

    @Override
    public int getDownloadConfig(int userId, int lastRevision, List<AltDownloadRequest> outDownloads) {
        synchronized (this.requests) {
            if (this.revision > lastRevision && outDownloads != null) {
                List<AltDownloadRequest> reqList = this.requests.get(userId);
                if (reqList != null) {
                    outDownloads.addAll(reqList);
                }
            }
        }
        return this.revision;
    }

    @Override
    public Intent interceptDownloadComplete(int userId, Intent result, ComponentName caller) {
        // Only DOWNLOAD_COMPLETE broadcasts that carry an id are examined, with -1 meaning the
        // extra is missing; other intents are returned unchanged.
        if (TextUtils.equals("android.intent.action.DOWNLOAD_COMPLETE", result.getAction())) {
            long id = result.getLongExtra("extra_download_id", -1);
            if (id > -1) {
                AltDownloadRequest downloadRequest = null;
                synchronized (this.requests) {
                    List<AltDownloadRequest> reqList = this.requests.get(userId);
                    if (reqList != null) {
                        Iterator it = reqList.iterator();
                        while (it.hasNext()) {
                            AltDownloadRequest candidate = (AltDownloadRequest) it.next();
                            if (candidate.id == id) {
                                downloadRequest = candidate;
                                break;
                            }
                        }
                    }
                }
                // A known id notifies observers. With no notification package set, the original
                // intent passes through. A matching package with a matching class gets a
                // replacement DOWNLOAD_COMPLETED intent whose data URI ends with the id. A
                // matching package with an empty class keeps the original intent, and any mismatch
                // returns null.
                if (downloadRequest != null) {
                    notifyDownLoadComplete(id);
                    if (!TextUtils.isEmpty(downloadRequest.notificationPkg)) {
                        if (TextUtils.equals(downloadRequest.notificationPkg, caller.getPackageName())) {
                            if (!TextUtils.isEmpty(downloadRequest.notificationClass)) {
                                if (TextUtils.equals(downloadRequest.notificationClass, caller.getClassName())) {
                                    result = new Intent("android.intent.action.DOWNLOAD_COMPLETED");
                                    result.setClassName(downloadRequest.notificationPkg, downloadRequest.notificationClass);
                                    if (downloadRequest.notificationextras != null) {
                                        result.putExtra("notificationextras", downloadRequest.notificationextras);
                                    }
                                    result.setData(ContentUris.withAppendedId(Uri.parse("content://downloads/my_downloads"), downloadRequest.id));
                                } else {
                                    result = null;
                                }
                            }
                        } else {
                            result = null;
                        }
                    }
                } else {
                    (new Object[1])[0] = caller.getClassName();
                    // An id this user never enqueued suppresses the broadcast.
                    result = null;
                }
            }
        }
        return result;
    }

    /**
     * Null and duplicate observers are ignored, so each observer is called at most once per event.
     */
    public void registerDownloadObserver(IDownloadObserver observer) {
        if (observer != null) {
            synchronized (this.observers) {
                if (!this.observers.contains(observer)) {
                    this.observers.add(observer);
                }
            }
        }
    }

    public void unregisterDownloadObserver(IDownloadObserver observer) {
        if (observer != null) {
            synchronized (this.observers) {
                this.observers.remove(observer);
            }
        }
    }

    public void notifyDownLoadComplete(long id) {
        synchronized (this.observers) {
            // Observers are called in registration order while the observers lock is held.
            for (IDownloadObserver ob : this.observers) {
                ob.onDownloadComplete(id);
            }
        }
    }

    public void notifyDownLoadStarted(int userId, long key, String tag, String path) {
        synchronized (this.observers) {
            for (IDownloadObserver ob : this.observers) {
                ob.onDownLoadStart(userId, key, tag, path);
            }
        }
    }

    public void notifyDownLoadRemoved(long... ids) {
        synchronized (this.observers) {
            for (IDownloadObserver ob : this.observers) {
                ob.onDownLoadRemove(ids);
            }
        }
    }
}
