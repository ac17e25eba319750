/*
 * Keeps a list of badge observers and sends each badge report to every one of them. Before each
 * broadcast it pushes the vuid into the activity manager's badge manager, so that value is set
 * before any observer runs. Registering, unregistering and broadcasting all lock the same list.
 */
package com.melvabex.sandbox.s.service;

import java.util.ArrayList;
import java.util.List;

public class AltOtherObserverManager {

    private List<IBadgeObserver>
            notifyBadgerObservers = new ArrayList<>();
    private AltActivityManager activityManager;

    public AltOtherObserverManager(AltActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    //notify
    protected final void notifyBadgerPackage(int vuid, String packageName, String activity, int showtimes) {
        // With no activity manager, the vuid is not forwarded, but the observers are still
        // notified.
        if (activityManager != null) {
            activityManager.getAltBadgeManager().setVuid(vuid);
        }
        // Callbacks run while the list lock is held. A callback that registers or unregisters on
        // the same thread gets the lock again, because it is re-entrant, and changing the list
        // during the loop throws ConcurrentModificationException.
        synchronized (notifyBadgerObservers) {
            for (IBadgeObserver observer : notifyBadgerObservers) {
                observer.reportBadgerPackage(packageName, activity,showtimes);
            }
        }
    }

    //register
    public void registerBadgerObserver(IBadgeObserver observer) {
        if (observer != null) {
            synchronized (notifyBadgerObservers) {
                // Duplicate observers are skipped, so an observer registered twice is called once
                // per report and removed by a single unregister.
                if (!notifyBadgerObservers.contains(observer)) {
                    notifyBadgerObservers.add(observer);
                }
            }
        }
    }


    //unregister
    public void unregisterBadgerObserver(IBadgeObserver observer) {
        if (observer != null) {
            synchronized (notifyBadgerObservers) {
                notifyBadgerObservers.remove(observer);
            }
        }
    }

    public interface IBadgeObserver {
        void reportBadgerPackage(String packgeName, String activityName, int showtimes);
    }
}
