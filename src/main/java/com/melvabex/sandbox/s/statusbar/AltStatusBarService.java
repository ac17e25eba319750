/*
 * Keeps the active virtual notifications in a map keyed by each notification's key and tells
 * registered listeners about posts and removals. Every change to the map happens while holding the
 * map's monitor. Listeners are called only after that lock is released, with removals batched into
 * one collection per call. Posting a group summary drops that app's children of the same group. A
 * child posted while its summary is active is stored but not announced.
 */
package com.melvabex.sandbox.s.statusbar;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AltStatusBarService {

    private static AltStatusBarService instance;
    private Map<String, AltStatusBarNotification> activeNotifications = new HashMap<>();
    private Context context;
    private List<AltNotificationListener> listeners = new ArrayList<>();

    public AltStatusBarService(Context context) {

    }

    /**
     * Synchronized on the class so concurrent first calls create only one instance; later calls
     * ignore their context argument.
     */
    public synchronized static AltStatusBarService getInstance(Context context) {
        if (instance == null) {
            instance = new AltStatusBarService(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Removes entries matching all four of uid, package, id and tag; TextUtils.equals treats two
     * null tags as equal. Matches are collected under the lock and announced afterwards, and no
     * callback fires when nothing matched.
     */
    public void cancel(int vUid, String pkg, int id, String tag) {
        List<AltStatusBarNotification> removed = new ArrayList<>();
        synchronized (activeNotifications) {
            Iterator<Map.Entry<String, AltStatusBarNotification>> iterator = activeNotifications.entrySet().iterator();
            while (iterator.hasNext()) {
                
                AltStatusBarNotification sbn = iterator.next().getValue();
                if (sbn.getVUid() == vUid && TextUtils.equals(sbn.getPackageName(), pkg) && sbn.getId() == id && TextUtils.equals(sbn.getTag(), tag)) {
                    removed.add(sbn);
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // walking the entry set.
                    iterator.remove();
                }
            }
        }
        if (removed.size() > 0) {
            dispatchRemoved(removed);
        }
    }


    /**
     * Removes every entry of the given virtual uid regardless of package, then reports them in one
     * batch.
     */
    public void cancelAll(int vUid) {
        List<AltStatusBarNotification> removed = new ArrayList<>();
        synchronized (activeNotifications) {
            Iterator<Map.Entry<String, AltStatusBarNotification>> iterator = activeNotifications.entrySet().iterator();
            while (iterator.hasNext()) {
                AltStatusBarNotification sbn = iterator.next().getValue();
                if (sbn.getVUid() == vUid) {
                    removed.add(sbn);
                    iterator.remove();

                }
            }
        }
        if(removed.size() > 0){
            dispatchRemoved(removed);
        }
    }

    /**
     * Same as the uid-only form but the package name must match as well.
     */
    public void cancelAll(int vUid, String pkg){
        List<AltStatusBarNotification> removed = new ArrayList<>();
        synchronized (activeNotifications){
            Iterator<Map.Entry<String, AltStatusBarNotification>> iterator = activeNotifications.entrySet().iterator();
            while (iterator.hasNext()){
                AltStatusBarNotification sbn = iterator.next().getValue();
                if(sbn.getVUid() == vUid && TextUtils.equals(sbn.getPackageName(), pkg)){
                    removed.add(sbn);
                    iterator.remove();

                }
            }
        }
        if(removed.size() > 0){
            dispatchRemoved(removed);
        }
    }

    /**
     * Removes only clearable entries, so ongoing and FLAG_NO_CLEAR notifications survive; uid and
     * package are not considered.
     */
    public void clearAll(){
        List<AltStatusBarNotification> removed = new ArrayList<>();
        synchronized (activeNotifications){
            Iterator<Map.Entry<String, AltStatusBarNotification>> iterator = activeNotifications.entrySet().iterator();
            while (iterator.hasNext()){
                AltStatusBarNotification sbn = iterator.next().getValue();
                if(sbn.isClearable()){
                    removed.add(sbn);
                    iterator.remove();

                }
            }
        }
        if(removed.size() > 0){
            dispatchRemoved(removed);
        }
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate it while the map changes; its
     * order follows the HashMap and is unspecified.
     */
    public List<AltStatusBarNotification> getActiveNotifications() {
        synchronized (activeNotifications) {
            return new ArrayList<AltStatusBarNotification>(activeNotifications.values());
        }
    }


    /**
     * A notification whose key is already present replaces the old entry; group handling runs only
     * on API 20 and above, where Notification.getGroup exists.
     */
    public void notify(AltStatusBarNotification sbn) {
        List<AltStatusBarNotification> removed = null;
        synchronized (activeNotifications) {
            // The entry is stored before any group check, so even a child that is suppressed below
            // stays in the map.
            activeNotifications.put(sbn.getKey(), sbn);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                // For a summary, children of the same uid, package and group are removed; the
                // summary itself is kept because isGroupChild rejects FLAG_GROUP_SUMMARY. Posting
                // summary S for group "g" while children c1 and c2 of "g" are active leaves only
                // S, and listeners get one removal of c1 and c2 before S is posted.
                if (isGroupSummary(sbn)) {
                    String name = sbn.getNotification().getGroup();
                    removed = new ArrayList<>();
                    Iterator<Map.Entry<String, AltStatusBarNotification>> iterator = activeNotifications.entrySet().iterator();
                    while (iterator.hasNext()) {
                        AltStatusBarNotification _sbn = iterator.next().getValue();
                        if (_sbn.getVUid() == sbn.getVUid() && TextUtils.equals(_sbn.getPackageName(), sbn.getPackageName())
                                && TextUtils.equals(name, _sbn.getNotification().getGroup()) && isGroupChild(_sbn)) {
                            removed.add(_sbn);
                            iterator.remove();
                        }
                    }
                    if (removed.size() == 0) {
                        removed = null;
                    }
                } else if (isGroupChild(sbn)) {
                    AltStatusBarNotification parent = findGroupSummary(sbn);
                    if (parent != null) {
                        return;
                    }
                }
            }
        }
        if (removed != null) {
            dispatchRemoved(removed);
        }

        dispatchPosted(sbn);
    }

    /**
     * Duplicate registrations are ignored; a new listener gets the current snapshot through
     * onInitialize right away.
     */
    public void registerListener(AltNotificationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            listener.onInitialize(getActiveNotifications());
        }
    }

    public void unregisterListener(AltNotificationListener listener) {
        listeners.remove(listener);
    }

    /**
     * An exception from one listener is printed and does not stop delivery to the rest.
     */
    private void dispatchPosted(AltStatusBarNotification sbn) {
        for (int i = 0; i < listeners.size(); i++) {
            try {
                listeners.get(i).onNotificationPosted(sbn);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void dispatchRemoved(Collection<AltStatusBarNotification> notifications) {

        for (int i = 0; i < listeners.size(); i++) {
            try {
                listeners.get(i).onNotificationRemoved(notifications);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the check in notify, this matches on the group name alone across all uids and
     * packages, and returns null rather than an empty list; it does not lock the map itself.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    private List<AltStatusBarNotification> removeGroupChildren(String name) {
        List<AltStatusBarNotification> removed = new ArrayList<>();

        Iterator<Map.Entry<String, AltStatusBarNotification>> iterator = activeNotifications.entrySet().iterator();
        while (iterator.hasNext()) {
            AltStatusBarNotification sbn = iterator.next().getValue();
            if (TextUtils.equals(name, sbn.getNotification().getGroup()) && isGroupChild(sbn)) {
                removed.add(sbn);
                iterator.remove();
            }
        }
        if (removed.size() == 0) {
            removed = null;
        }
        return removed;
    }

    /**
     * Called from notify inside the map lock, which this scan relies on; returns the first summary
     * with the same uid, package and group, or null.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    private AltStatusBarNotification findGroupSummary(AltStatusBarNotification child) {
        String name = child.getNotification().getGroup();
        Iterator<AltStatusBarNotification> iterator = activeNotifications.values().iterator();
        while (iterator.hasNext()) {
            AltStatusBarNotification _sbn = iterator.next();
            if (_sbn.getVUid() == child.getVUid() && TextUtils.equals(_sbn.getPackageName(), child.getPackageName())
                    && TextUtils.equals(_sbn.getNotification().getGroup(), name) && isGroupSummary(_sbn)) {
                return _sbn;
            }
        }
        return null;

    }

    /**
     * A child is any notification with a group and without FLAG_GROUP_SUMMARY; one with no group
     * is neither child nor summary.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    private static boolean isGroupChild(AltStatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        return notification.getGroup() != null && (notification.flags & Notification.FLAG_GROUP_SUMMARY) == 0;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    private static boolean isGroupSummary(AltStatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        return notification.getGroup() != null && (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0;
    }
}
