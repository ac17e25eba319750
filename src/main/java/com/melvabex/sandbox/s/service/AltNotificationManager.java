/*
 * Tracks notifications posted by sandboxed packages and links them to the services bound to them.
 * records maps a ComponentKey built from vuid, package, id and tag to a record holding the id and
 * tag actually used for display. serviceBindings maps a record id to the ComponentBinders of
 * services attached to it. handleNotify creates records and bindings and posts through
 * AltStatusBarService when Configuration.MANAGE_NOTIFICATIONS is set, or through the system
 * NotificationManager otherwise. The cancel handlers, notifyServiceStopForeground and
 * onProcessDead remove entries from both maps and cancel what was shown. Each map is guarded by
 * its own monitor, and no method here holds both monitors at once.
 */
package com.melvabex.sandbox.s.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build.VERSION_CODES;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.SparseArray;

import com.melvabex.sandbox.c.client.AltClientImpl;
import com.melvabex.sandbox.core.hook.oem.WhiteLists;
import com.melvabex.sandbox.s.statusbar.AltStatusBarNotification;
import com.melvabex.sandbox.s.statusbar.AltStatusBarService;
import com.melvabex.sandbox.utilities.Configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class AltNotificationManager {

  private static int sequence;
  /**
   * Value 2 is the notification state that setNotificationState treats as stopped.
   */
  private static int STATE_ACTIVE = 1;
  private static int STATE_STOPPED = 2;

  private Map<ComponentKey, AltNotificationRecord> records;
  private SparseArray<ArrayList<ComponentBinder>> serviceBindings;
  private AltStatusBarService statusBarService;
  private Context context;
  private NotificationManager notificationManager;
  private AltActivityManager activityManager;
  /**
   * Counter for untagged notifications; it is only incremented under the records lock, so the
   * first untagged record gets id 1.
   */
  private int nextId;

  public AltNotificationManager(AltActivityManager activityManager) {
    this.activityManager = activityManager;
    this.context = activityManager.getContext();
    this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    this.statusBarService = AltStatusBarService.getInstance(context);
    this.records = new HashMap<>();
    this.serviceBindings = new SparseArray<>();
    this.nextId = 0;
  }

  /**
   * The vuid comes from AltClientImpl.getVuid(), the current process, not from a parameter. Vuid
   * 0, package "com.a", tag "t" and id 5 give "0_com.a_t_5", the same format handleNotify builds
   * inline.
   */
  private static String buildKey(String packageName, String tag, int id) {
    return String.format("%d_%s_%s_%d", AltClientImpl.getVuid(), packageName, tag, id);
  }

  /**
   * Drops every binding list and record for the package. Without managed notifications, each
   * record is cancelled in the system manager. With them, a single cancelAll to the status bar
   * service does the job.
   */
  private void cancelForUidPackage(int vuid, String packageName) {
    //remove service notification bindings
    synchronized (serviceBindings) {
      for (int i = 0; i < serviceBindings.size(); i++) {
        ArrayList<ComponentBinder> componentBinders = serviceBindings.valueAt(i);
        if (componentBinders != null && componentBinders.size() > 0) {
          for (ComponentBinder binder : componentBinders) {
            if (binder.uid == vuid && TextUtils.equals(packageName, binder.component.getPackageName())) {
              // Removing shifts later entries down, so i is decremented to revisit the same index.
              // The break leaves the inner loop, whose list is no longer in the map.
              serviceBindings.removeAt(i--);
              break;
            }
          }
        }
      }
    }

    //remove records
    synchronized (records) {
      Iterator<Entry<ComponentKey, AltNotificationRecord>> it = records.entrySet().iterator();
      while (it.hasNext()) {
        Entry<ComponentKey, AltNotificationRecord> recordEntry = it.next();
        ComponentKey key = recordEntry.getKey();
        AltNotificationRecord record = recordEntry.getValue();
        if (vuid == key.vuid && TextUtils.equals(packageName, key.packageName)) {
          if (!Configuration.MANAGE_NOTIFICATIONS) {
            notificationManager.cancel(record.tag, record.id);
          }
          it.remove();
        }
      }
    }

    //cancel real status bar notifications
    if (Configuration.MANAGE_NOTIFICATIONS) {
      statusBarService.cancelAll(vuid, packageName);
    }
  }

  /**
   * Removes only records whose id has no binding list. This keeps service-bound notifications
   * while clearing plain ones for the package.
   */
  private void cancelUnboundNotifications(int vuid, String packageName) {
    Set<Integer> existingServices = new HashSet<>();
    //recollect all existing services
    synchronized (serviceBindings) {
      for (int i = 0; i < serviceBindings.size(); i++) {
        existingServices.add(serviceBindings.keyAt(i));
      }
    }

    //remove zombie records
    synchronized (records) {
      Iterator<Entry<ComponentKey, AltNotificationRecord>> it = records.entrySet().iterator();
      while (it.hasNext()) {
        Entry<ComponentKey, AltNotificationRecord> recordEntry = it.next();
        ComponentKey key = recordEntry.getKey();
        AltNotificationRecord record = recordEntry.getValue();
        // key.jobId and key.className are passed in the positions where handleCancel passes id and
        // tag.
        if (vuid == key.vuid && TextUtils.equals(packageName, key.packageName) && !existingServices.contains(record.id)) {
          if (Configuration.MANAGE_NOTIFICATIONS) {
            statusBarService.cancel(vuid, packageName, key.jobId, key.className);
          } else {
            notificationManager.cancel(record.tag, record.id);
          }
          it.remove();
        }
      }
    }
  }

  /**
   * Builds a map from each of the user's packages to its stored notification state. When hasLocked
   * is false, packages in WhiteLists.GMS_BG_PKG_LIST are left out.
   */
  public Map<String, Integer> getNotificationState(int vuid, boolean hasLocked) {
    AltPackageManager packageManager = activityManager.getPackageManager();
    Map<String, AltPackage> packages = packageManager.getUserPackages(vuid);

    Map<String, Integer> stateMap = new HashMap<>();
    for (Entry<String, AltPackage> entry : packages.entrySet()) {
      if (!hasLocked && WhiteLists.GMS_BG_PKG_LIST.contains(entry.getKey())) {
        continue;
      }
      AltPackage pkg = entry.getValue();
      stateMap.put(entry.getKey(), pkg.notificationState);
    }
    return stateMap;
  }

  /**
   * Linear scan for a record whose display id equals vpid and whose tag and package match. The
   * returned record is a new one built from the key's jobId and className, not the stored record.
   * It returns null when nothing matches, and on duplicates the first entry in HashMap iteration
   * order wins.
   */
  @RequiresApi(api = VERSION_CODES.JELLY_BEAN_MR2)
  public AltNotificationRecord getRealNotificationInfo(int vpid, String tag, String packageName) {
    synchronized (records) {
      if (records != null && records.size() > 0) {
        for (Entry<ComponentKey, AltNotificationRecord> entry : records.entrySet()) {
          if (entry.getValue().id == vpid && TextUtils.equals(entry.getValue().tag, tag)
              && TextUtils.equals(entry.getKey().packageName, packageName)) {
            return new AltNotificationRecord(entry.getKey().jobId, entry.getKey().className);
          }
        }
      }
      return null;
    }
  }

  /**
   * Looks up the record by the caller's vuid, package, id and tag. With managed notifications, the
   * status bar copy is cancelled even when no record exists. The removed record, or null, is
   * returned.
   */
  public AltNotificationRecord handleCancel(int vuid, String packageName, int id, String tag) {
    ComponentKey key = new ComponentKey(vuid, packageName, id, tag);
    AltNotificationRecord record;
    synchronized (records) {
      record = records.get(key);
    }

    if (record != null) {
      boolean remove = true;
      // An untagged record whose id still has a binding list belongs to a service. It is kept,
      // null is returned and nothing is cancelled.
      if (tag == null) {
        synchronized (serviceBindings) {
          int idx = serviceBindings.indexOfKey(record.id);
          if (idx >= 0) {
            remove = false;
          }
        }
      }

      if (!remove) {
        return null;
      }

      synchronized (records) {
        records.remove(key);
      }
    }

    if (Configuration.MANAGE_NOTIFICATIONS) {
      statusBarService.cancel(vuid, packageName, id, tag);
    }
    return record;
  }

  public void handleCancelAll(int vuid, String packageName, boolean hasLocked) {
    // True runs the same steps as cancelForUidPackage, clearing bindings as well. False runs the
    // same steps as cancelUnboundNotifications, sparing service-bound records.
    if (hasLocked) {
      // remove service notification bindings
      synchronized (serviceBindings) {
        for (int i = 0; i < serviceBindings.size(); i++) {
          ArrayList<ComponentBinder> componentBinders = serviceBindings.valueAt(i);
          if (componentBinders != null && componentBinders.size() > 0) {
            for (ComponentBinder binder : componentBinders) {
              if (binder.uid == vuid && TextUtils.equals(packageName, binder.component.getPackageName())) {
                serviceBindings.removeAt(i--);
                break;
              }
            }
          }
        }
      }

      //remove records
      synchronized (records) {
        Iterator<Entry<ComponentKey, AltNotificationRecord>> it = records.entrySet().iterator();
        while (it.hasNext()) {
          Entry<ComponentKey, AltNotificationRecord> recordEntry = it.next();
          ComponentKey key = recordEntry.getKey();
          AltNotificationRecord record = recordEntry.getValue();
          if (vuid == key.vuid && TextUtils.equals(packageName, key.packageName)) {
            if (!Configuration.MANAGE_NOTIFICATIONS) {
              notificationManager.cancel(record.tag, record.id);
            }
            it.remove();
          }
        }
      }

      //cancel real status bar notifications
      if (Configuration.MANAGE_NOTIFICATIONS) {
        statusBarService.cancelAll(vuid, packageName);
      }

    } else {
      Set<Integer> existingServices = new HashSet<>();
      //recollect all existing services
      synchronized (serviceBindings) {
        for (int i = 0; i < serviceBindings.size(); i++) {
          existingServices.add(serviceBindings.keyAt(i));
        }
      }

      //remove zombie records
      synchronized (records) {
        Iterator<Entry<ComponentKey, AltNotificationRecord>> it = records.entrySet().iterator();
        while (it.hasNext()) {
          Entry<ComponentKey, AltNotificationRecord> recordEntry = it.next();
          ComponentKey key = recordEntry.getKey();
          AltNotificationRecord record = recordEntry.getValue();
          if (vuid == key.vuid && TextUtils.equals(packageName, key.packageName) && !existingServices.contains(record.id)) {
            if (Configuration.MANAGE_NOTIFICATIONS) {
              statusBarService.cancel(vuid, packageName, key.jobId, key.className);
            } else {
              notificationManager.cancel(record.tag, record.id);
            }
            it.remove();
          }
        }
      }
    }
  }

  /**
   * Reuses an existing record for the same key, so a repeated notify keeps its display id. A
   * record is created and stored even when notification is null, and the record is returned in
   * every case.
   */
  public AltNotificationRecord handleNotify(int vuid, String packageName, int id, String tag, Notification notification,
                                            ComponentName component, IBinder binder) {
    int notifyId;
    String notifyTag = null;

    ComponentKey key = new ComponentKey(vuid, packageName, id, tag);

    AltNotificationRecord record;
    synchronized (records) {
      record = records.get(key);
      if (record == null) {
        // Untagged notifications get the next counter value. Tagged ones keep the caller's id and
        // get a composite tag: in vuid 0, package "com.a", tag "t" and id 5 become id 5 with tag
        // "0_com.a_t_5".
        if (tag == null) {
          notifyId = ++nextId;
        } else {
          notifyId = id;
          notifyTag = String.format("%d_%s_%s_%d", AltClientImpl.getVuid(), packageName, tag, id);
        }
        record = new AltNotificationRecord(notifyId, notifyTag);
        records.put(key, record);
      }
    }

    if (notification != null) {
      // Without a component, an entry is only appended to an existing binding list, under that
      // list's service component, and no new list is ever created.
      if (component == null) {
        synchronized (serviceBindings) {
          int idx = serviceBindings.indexOfKey(record.id);
          if (idx >= 0) {
            ArrayList<ComponentBinder> list = serviceBindings.valueAt(idx);
            list.add(new ComponentBinder(vuid, list.get(0).component, binder));
          }
        }
      } else {
        synchronized (serviceBindings) {
          int idx = serviceBindings.indexOfKey(record.id);
          if (idx >= 0) {
            ArrayList<ComponentBinder> list = serviceBindings.valueAt(idx);
            list.add(new ComponentBinder(vuid, component, binder));
          } else {
            ArrayList<ComponentBinder> list = new ArrayList<>();
            list.add(new ComponentBinder(vuid, component, binder));
            synchronized (serviceBindings) {
              serviceBindings.put(record.id, list);
            }
          }
        }
      }

      // Service-bound notifications are shown as service notifications.
      if (component != null) {
        // These flags make the notification ongoing and not dismissed on tap.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        notification.flags &= ~Notification.FLAG_AUTO_CANCEL;
      }

      // Posting failures are printed and swallowed, so the record stays stored and is still
      // returned.
      try {
        if (Configuration.MANAGE_NOTIFICATIONS) {
          AltStatusBarNotification stn = new AltStatusBarNotification(this, context, vuid, packageName, id, tag, notification);
          statusBarService.notify(stn);
        } else {
          // Without managed notifications, only service-bound notifications are posted to the real
          // manager here, under record.id and with no tag.
          if (component != null) {
            // The foreground-service flag set above is cleared again before posting to the system
            // manager; the ongoing flag stays.
            notification.flags &= ~Notification.FLAG_FOREGROUND_SERVICE;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notificationManager.notify(record.id, notification);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return record;
  }

  /**
   * Finds the first binding list holding an entry for this vuid and component, and takes its key
   * as the record id. Only when wakup is true and a record with that id exists are the
   * notification, the record and the whole binding list removed. Otherwise nothing changes.
   */
  public void notifyServiceStopForeground(int vuid, ComponentName component, boolean wakup) {
    int idx = -1;
    int recordId;

    synchronized (serviceBindings) {
      for (int i = 0; i < serviceBindings.size(); i++) {
        ArrayList<ComponentBinder> list = serviceBindings.valueAt(i);
        for (ComponentBinder binder : list) {
          if (binder.uid == vuid && binder.component.equals(component)) {
            idx = i;
            break;
          }
        }
        if (idx >= 0) {
          break;
        }
      }

      if (idx < 0) {
        return;
      } else {
        recordId = serviceBindings.keyAt(idx);
      }
    }

    ComponentKey key = null;
    synchronized (records) {
      Iterator<Entry<ComponentKey, AltNotificationRecord>> it = records.entrySet().iterator();
      while (it.hasNext()) {
        Entry<ComponentKey, AltNotificationRecord> entry = it.next();
        if (entry.getValue().id == recordId) {
          key = entry.getKey();
          break;
        }
      }
    }

    if (key != null && wakup) {
      if (Configuration.MANAGE_NOTIFICATIONS) {
        statusBarService.cancel(vuid, component.getPackageName(), key.jobId, null);
      } else {
        notificationManager.cancel(recordId);
      }
      synchronized (records) {
        records.remove(key);
      }
      synchronized (serviceBindings) {
        serviceBindings.remove(recordId);
      }
    }
  }

  /**
   * Binders are compared by identity. Any list containing the dead binder is removed whole, and
   * its record id is queued so the matching record can be cancelled.
   */
  public void onProcessDead(IBinder binder) {
    Set<Integer> removeList = new HashSet<>();
    //remove all service notifications bound to the died process
    synchronized (serviceBindings) {
      for (int i = 0; i < serviceBindings.size(); i++) {
        ArrayList<ComponentBinder> componentList = serviceBindings.valueAt(i);
        if (componentList != null && componentList.size() > 0) {
          for (ComponentBinder componentBinder : componentList) {
            if (componentBinder.binder == binder) {
              removeList.add(serviceBindings.keyAt(i));
              serviceBindings.removeAt(i--);
              break;
            }
          }
        }
      }
    }

    //remove all records according to the removal list
    synchronized (records) {
      Iterator<Entry<ComponentKey, AltNotificationRecord>> it = records.entrySet().iterator();
      // The loop stops once every queued id is consumed. Because remove succeeds once per id, at
      // most one record is dropped for each removed list.
      while (it.hasNext() && removeList.size() != 0) {
        Entry<ComponentKey, AltNotificationRecord> entry = it.next();
        ComponentKey key = entry.getKey();
        AltNotificationRecord record = entry.getValue();
        if (removeList.remove(record.id)) {
          if (Configuration.MANAGE_NOTIFICATIONS) {
            statusBarService.cancel(key.vuid, key.packageName, key.jobId, key.className);
          } else {
            notificationManager.cancel(record.tag, record.id);
          }
          it.remove();
        }
      }
    }
  }

  /**
   * The new state is stored through the package manager. Only the stopped state (2) also clears
   * all records and bindings of the package, through handleCancelAll with hasLocked true.
   */
  public void setNotificationState(int vuid, String packageName, int state) {
    AltPackageManager pm = activityManager.getPackageManager();
    pm.setNotificationState(vuid, packageName, state);
    if (state == STATE_STOPPED) {
      handleCancelAll(vuid, packageName, true);
    }
  }

  /**
   * One service attached to a notification id: the sandbox uid, the service component and the
   * binder used to detect process death.
   */
  static final class ComponentBinder {
    public int uid;
    public ComponentName component;
    public IBinder binder;

    /**
     * Leaves binder null.
     */
    private ComponentBinder(int uid, ComponentName component) {
      this.uid = uid;
      this.component = component;
    }

    public ComponentBinder(int uid, ComponentName component, IBinder binder) {
      this.uid = uid;
      this.component = component;
      this.binder = binder;
    }

    @Override

    public final boolean equals(Object other) {
      if (this == other) {
        return true;
      }
      if (other == null || getClass() != other.getClass()) {
        return false;
      }
      ComponentBinder elm = (ComponentBinder) other;
      // Equality uses uid and component only, so two entries differing only by binder are equal.
      return uid == elm.uid && component.equals(elm.component);
    }

    @Override

    public final int hashCode() {
      // Consistent with equals: uid 2 hashes to 62 plus component.hashCode(), ignoring binder.
      int result = uid;
      result *= 31;
      result += component.hashCode();
      return result;
    }
  }
}
