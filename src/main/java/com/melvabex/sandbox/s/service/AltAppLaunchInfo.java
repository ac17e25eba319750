/*
 * Records, per user id, the package names that have been launched, and reports a first launch when
 * a package is added to its user's set for the first time. The singleton loads the saved sets once
 * in its constructor. addLaunchedApp and removeLaunchedApp change the in-memory SparseArray under
 * its own lock and then request a save. Saves are coalesced on the main looper: each change
 * cancels the pending save message and posts a new one, and the handler callback writes the whole
 * map back. Removing a package lets its next add count as a first launch again.
 */
package com.melvabex.sandbox.s.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseArray;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Set;

/**
 * Remembers, per user id, which packages have been launched, so a launch can be reported as
 * "first" only once. The set is kept in the default SharedPreferences as Parcel bytes turned into
 * an ISO-8859-1 string, and saves are deferred.
 */
public class AltAppLaunchInfo {

    private static final String SP_KEY_LAUNCHAPPS = "SP_LAUNCHAPPS";
    
    /**
     * The only message the handler acts on. scheduleSave cancels and reposts it, so at most one
     * save is pending.
     */
    private static final int MSG_SAVE = 1;
    
    /**
     * Maps user id to its set of launched package names. The array object itself is the lock that
     * every reader and writer synchronizes on, including the save that runs on the main thread.
     */
    private SparseArray<Set<String>> launchedApps;
    private Context context;
    private SharedPreferences prefs;
    private Handler handler;
    
    private static AltAppLaunchInfo instance;
    
    private AltAppLaunchInfo(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        launchedApps = new SparseArray<Set<String>>();
        this.context = context;
        // Bound to the main looper, so deferred saves run on the main thread whichever thread
        // scheduled them.
        handler = new Handler(Looper.getMainLooper(),new LaunchMessageCallback());
        loadLaunchedApps();
    }

    /**
     * Rebuilds the map from the stored string: an int user count, then for each user its id, a
     * package count and that many strings, which is the layout saveLaunchedApps writes. An absent
     * or empty preference leaves the map empty.
     */
    private void loadLaunchedApps() {
        final String apps = prefs.getString(SP_KEY_LAUNCHAPPS, ""); 
        if (!TextUtils.isEmpty(apps)) {
            Parcel parcel = null;
            try {
                // ISO-8859-1 maps each byte value 0 to 255 to one char and back, so the Parcel
                // bytes pass through a String unchanged.
                byte[] bytes = apps.getBytes("ISO-8859-1");
                parcel = Parcel.obtain();
                parcel.unmarshall(bytes, 0, bytes.length);
                parcel.setDataPosition(0);
                final int N = parcel.readInt();
                for (int i = 0; i < N; i++) {
                    int userId = parcel.readInt();
                    int packages = parcel.readInt();
                    Set<String> packageSet = new HashSet<String>();
                    // The set is put before it is filled, so a user with zero packages still gets
                    // an empty entry.
                    launchedApps.put(userId, packageSet);
                    for (int j = 0; j < packages; j++) {
                        packageSet.add(parcel.readString());
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } finally {
                if (parcel != null) parcel.recycle();
            }
        }
    }
    
    
    /**
     * Serializes the map under the lock, then encodes and stores it outside the lock. A null set
     * is written with count 0, so the reader's layout stays aligned.
     */
    private void saveLaunchedApps() {
       final Parcel p = Parcel.obtain();
       synchronized (launchedApps) {
           final int N = launchedApps.size();
           p.writeInt(N);
           for (int i = 0; i < N; i++) {
               int userId = launchedApps.keyAt(i);
               p.writeInt(userId);
               Set<String> packages = launchedApps.valueAt(i);
               if (packages != null) {
                   p.writeInt(packages.size());
                   for (String pkg : packages){
                       p.writeString(pkg);
                   }
               } else {
                   p.writeInt(0);
               }
           }
       }
       p.setDataPosition(0);
       byte[] bytes = p.marshall();
       if (bytes != null) {
           try {
               String apps = new String(bytes,"ISO-8859-1");
               // apply() updates the in-memory preferences now and writes to disk in the
               // background.
               prefs.edit().putString(SP_KEY_LAUNCHAPPS,apps).apply();
           } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
           }
       }
       p.recycle();
    }
    
    /**
     * Coalesces changes. For example, adds at 0 s and 2 s leave one save, which runs at 5 s, three
     * seconds after the last change.
     */
    private void scheduleSave(){
        handler.removeMessages(MSG_SAVE);
        handler.sendEmptyMessageDelayed(MSG_SAVE, 3000L);
    }

    /**
     * Asks the UI callback first. A PACKAGE_FIRST_LAUNCH broadcast is sent to the installer's
     * package for userId only when the installer name equals that literal package and no callback
     * reported it handled.
     */
    private void reportFirstLaunch(int userId, String packageName) {
        AltPackageManager service = AltActivityManager.getInstance(context).getPackageManager();
        String installer = service.getPackageInstallerName(userId, packageName);
        boolean handled = false;
        IUICallBack callback = AltActivityManager.getUICallBack();
        if (callback != null) {
            handled = callback.reportAppFirstLaunch(userId, packageName, installer);
        }
        if (TextUtils.equals(installer, "com.android.vending") && !handled) {
            Intent firstLaunchIntent = new Intent("android.intent.action.PACKAGE_FIRST_LAUNCH", Uri.fromParts("package", packageName, null));
            firstLaunchIntent.setPackage("com.android.vending");
            firstLaunchIntent.putExtra("android.intent.extra.UID", 0);
            firstLaunchIntent.putExtra("android.intent.extra.user_handle",0);
            AltActivityManager.getInstance(context).sendBroadcastAsUser(userId,firstLaunchIntent);
        }
    }
    
    /**
     * Synchronized, so concurrent first calls build a single instance. The instance keeps the
     * application context, not the caller's context.
     */
    public static  synchronized AltAppLaunchInfo getInstance(Context context) {
        if (instance == null) {
            instance = new AltAppLaunchInfo(context.getApplicationContext());
        }
        return instance;
    }
    
    public final void removeLaunchedApp(int userId,String packageName) {
        synchronized (launchedApps) {
            Set<String> appList = launchedApps.get(userId);
            // Schedules a save only when the package was actually present. The user's set stays in
            // the map even when it becomes empty.
            if (appList != null && appList.remove(packageName)) {
                scheduleSave();
            }
        }
    }
    
    public void addLaunchedApp(int userId,String packageName) {
        boolean isFirstLaunch = false;
        synchronized (launchedApps) {
            Set<String> appList = launchedApps.get(userId);
            if (appList == null) {
                appList = new HashSet<String>();
                launchedApps.put(userId, appList);
            }
            // Set.add returns true only when the name was absent, which is what marks a first
            // launch. The check and the insert happen together under the lock.
            isFirstLaunch = appList.add(packageName);
        }
        // The report runs after the lock is released, so the package manager and UI callback calls
        // never run while holding launchedApps. A repeat launch neither reports nor schedules a
        // save.
        if (isFirstLaunch) {
            AltPackageManager service = AltActivityManager.getInstance(context).getPackageManager();
            String installer = service.getPackageInstallerName(userId, packageName);
            boolean handled = false;
            IUICallBack callback = AltActivityManager.getUICallBack();
            if (callback != null) {
                handled = callback.reportAppFirstLaunch(userId, packageName, installer);
            }
            if (TextUtils.equals(installer, "com.android.vending") && !handled) {
                Intent firstLaunchIntent = new Intent("android.intent.action.PACKAGE_FIRST_LAUNCH", Uri.fromParts("package", packageName, null));
                firstLaunchIntent.setPackage("com.android.vending");
                firstLaunchIntent.putExtra("android.intent.extra.UID", 0);
                firstLaunchIntent.putExtra("android.intent.extra.user_handle",0);
                AltActivityManager.getInstance(context).sendBroadcastAsUser(userId,firstLaunchIntent);
            }
            scheduleSave();
        }
    }
    
    public boolean isAppLaunched(int userId,String packageName) {
        synchronized (launchedApps) {
            Set<String> appList = launchedApps.get(userId);
            // An unknown user id counts as not launched.
            return (appList != null) ? appList.contains(packageName) : false;
        }
    }
    
    final class LaunchMessageCallback implements Handler.Callback {
        
        private AltAppLaunchInfo outer = AltAppLaunchInfo.this;
        
        @Override
        public final boolean handleMessage(Message msg) {
            switch(msg.what) {
            case MSG_SAVE://延后保存
                outer.saveLaunchedApps();
                break;
            }
            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing for a plain Handler.
            return false;
        }
        
    }
    
}
