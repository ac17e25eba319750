/*
 * Serves location requests inside the sandbox by binding to a network provider service and a fused
 * provider service, both resolved from one fixed package, and passing their locations on to
 * registered callers. requestLocationUpdates adds a ListenerRecord to the fused or network set,
 * pushes the merged request to that provider if it is connected, and triggers a one-time bind.
 * onServiceConnected later pushes the request for any records that were already waiting. Locations
 * arriving through reportLocation are cached for getLastLocation and delivered to each record's
 * listener and pending intent; a record whose delivery throws is dropped and the provider request
 * is rebuilt. The listener sets, provider handles and bound flag are shared state guarded by the
 * service's own monitor.
 */
package com.melvabex.sandbox.location;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Geofence;
import android.location.ILocationListener;
import android.location.Location;
import android.location.LocationProvider;
import android.location.LocationRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.WorkSource;
import android.text.TextUtils;

import com.android.internal.location.ILocationProvider;
import com.android.internal.location.ProviderRequest;
import com.melvabex.sandbox.s.service.AltActivityManager;
import com.melvabex.sandbox.s.service.AltPackageManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class AltLocationService extends IAltLocationService.AltLocationServiceStub {

    /**
     * Message codes for LocationHandler, whose looper is the main one, so posted binds and unbinds
     * run on the main thread.
     */
    private static final int MSG_BIND = 1;
    private static final int MSG_UNBIND = 2;
    /**
     * The network lookup tries the v2 action before v3, and the fused lookup reuses the same
     * working intent with only its action changed.
     */
    private static final String NETWORK_V2_SERVICE_ACTION = "com.android.location.service.v2.NetworkLocationProvider";
    private static final String NETWORK_V3_SERVICE_ACTION = "com.android.location.service.v3.NetworkLocationProvider";
    private static final String FUSED_SERVICE_ACTION = "com.android.location.service.FusedLocationProvider";

    /**
     * Each set feeds one provider's merged request, and it is read and changed under the service
     * lock; members match by listener binder or pending intent, as ListenerRecord.equals defines.
     */
    private Set<ListenerRecord> fusedListeners;
    private Set<ListenerRecord> networkListeners;
    /**
     * Set by bindProviders when it issues its binds and cleared by the unbind paths, so repeated
     * requestLocationUpdates calls bind only once.
     */
    private boolean bound;
    /**
     * Inside these callbacks `this` is the connection object, so the connected callbacks lock
     * AltLocationService.this to share the lock taken elsewhere.
     */
    private ServiceConnection fusedConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (AltLocationService.this) {
                AltLocationService.this.fusedProvider = ILocationProvider.Stub.asInterface(service);
                // Records added before the connection existed were only stored, so their merged
                // request is pushed now.
                if (AltLocationService.this.fusedListeners.size() > 0) {
                    updateProviderRequest(AltLocationService.this.fusedProvider, AltLocationService.this.fusedListeners);
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            synchronized (this) {
                // A null handle makes the checks in requestLocationUpdates, removeUpdates and
                // sendExtraCommand skip this provider until onServiceConnected sets it again.
                AltLocationService.this.fusedProvider = null;
            }
        }
    };
    /**
     * Latest location per provider, kept for getLastLocation; it is written before delivery, so a
     * failing listener does not stop the cache update.
     */
    private Location lastFusedLocation;
    private Location lastNetworkLocation;
    /**
     * Null when no matching service resolved; isProviderSupported reports on it, and bindProviders
     * and the unbind paths skip this provider when it is null.
     */
    private Intent fusedIntent;
    private ServiceConnection networkConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (AltLocationService.this) {
                AltLocationService.this.networkProvider = ILocationProvider.Stub.asInterface(service);
                // Same catch-up as the fused connection: network records that were waiting get
                // their merged request once the binder arrives.
                if (AltLocationService.this.networkListeners.size() > 0) {
                    updateProviderRequest(AltLocationService.this.networkProvider, AltLocationService.this.networkListeners);
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            synchronized (this) {
                AltLocationService.this.networkProvider = null;
            }
        }
    };

    /**
     * Supplies the package manager, the context used for unbinding and for pending intent sends,
     * and bindServiceAsUser for user 0.
     */
    private AltActivityManager activityManager;
    private LocationHandler handler;
    private ILocationProvider fusedProvider;
    private ILocationProvider networkProvider;
    private Intent networkIntent;
    /**
     * Last status update time seen from each provider; status is rebroadcast only when the
     * provider reports a strictly later time.
     */
    private long lastFusedStatusTime;
    private long lastNetworkStatusTime;

    /**
     * Intents are resolved here, so isProviderSupported can answer before any bind has happened.
     */
    public AltLocationService(AltActivityManager altActivityManager) {
        activityManager = altActivityManager;
        fusedListeners = new HashSet<>();
        networkListeners = new HashSet<>();
        handler = new LocationHandler(Looper.getMainLooper());
        resolveProviderIntents();
    }

    /**
     * Copies are stored because the one working intent keeps changing, its action switching to v3
     * and then to the fused action. When nothing resolves, a field keeps whatever it held before,
     * which matters when bindProviders calls this again.
     */
    private void resolveProviderIntents() {
        AltPackageManager packageManager = this.activityManager.getPackageManager();
        Intent intent = new Intent(NETWORK_V2_SERVICE_ACTION);
        intent.setPackage("com.google.android.gms");
        // Only when a service in the package answers the v2 action is the v3 lookup skipped.
        if (packageManager.resolveService(0, intent, 0) != null) {
            networkIntent = new Intent(intent);
        } else {
            intent.setAction(NETWORK_V3_SERVICE_ACTION);
            if (packageManager.resolveService(0, intent, 0) != null) {
                networkIntent = new Intent(intent);
            }
        }

        intent.setAction(FUSED_SERVICE_ACTION);
        if (packageManager.resolveService(0, intent, 0) != null) {
            fusedIntent = new Intent(intent);
        }
    }

    /**
     * Caches the fused location, then makes up to two passes over fusedListeners: a location pass
     * for every record, and a status pass only when the provider's status time has moved past
     * lastFusedStatusTime. Any record whose listener or pending intent throws is removed, and flag
     * then triggers a single rebuild of the provider request at the end.
     */
    private void handleFusedLocation(Location location) {
        boolean flag = false;
        lastFusedLocation = location;
        Intent localIntent1 = new Intent();
        // Pending intents receive a copy under the "location" extra, while listeners get the
        // original location inside a one-element list.
        localIntent1.putExtra("location", new Location(location));
        synchronized (this) {
            Iterator<ListenerRecord> removes = fusedListeners.iterator();
            while (removes.hasNext()) {
                ListenerRecord record = removes.next();
                if (record.listener != null) {
                    try {
                        // On failure, continue skips the pending intent send, because the record
                        // has already been removed.
                        record.listener.onLocationChanged(Collections.singletonList(location), null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        removes.remove();
                        flag = true;
                        continue;
                    }
                }
                if (record.pendingIntent == null) {
                    continue;
                }
                try {
                    record.pendingIntent.send(activityManager.getContext(), 0, localIntent1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    removes.remove();
                    flag = true;
                }
            }
        }

        try {
            // If fusedProvider is null here, the call throws and the outer catch prints it, so the
            // status pass is skipped but the final rebuild check still runs.
            long status_time = fusedProvider.getStatusUpdateTime();
            // Example: with lastFusedStatusTime 0 and a reported time of 5, status is sent and 5
            // is stored; a later report of 5 is skipped.
            if (status_time > lastFusedStatusTime) {
                lastFusedStatusTime = status_time;
                Bundle localBundle = new Bundle();
                int status = this.fusedProvider.getStatus(localBundle);
                Intent localIntent2 = new Intent();
                // Pending intents get a copy of the bundle plus a "status" extra, while listeners
                // learn whether the provider is available.
                localIntent2.putExtras(new Bundle(localBundle));
                localIntent2.putExtra("status", status);
                synchronized (this) {
                    Iterator iterator = fusedListeners.iterator();
                    ListenerRecord listener;
                    while (iterator.hasNext()) {
                        listener = (ListenerRecord) iterator.next();
                        if (listener.listener != null) {
                            try {
                                // Listeners are told the provider is enabled only when status
                                // equals LocationProvider.AVAILABLE; any other code reports it as
                                // not enabled.
                                listener.listener.onProviderEnabledChanged(location.getProvider(), status == LocationProvider.AVAILABLE);
                            } catch (Exception ex) {
                                flag = true;
                                iterator.remove();
                                continue;
                            }
                        }
                        if (listener.pendingIntent == null) {
                            continue;
                        }
                        try {
                            listener.pendingIntent.send(activityManager.getContext(), 0, localIntent2);
                        } catch (Exception ex) {
                            flag = true;
                            iterator.remove();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        synchronized (this) {
            // Rebuilding after removals narrows the merged request to the records that remain.
            if (flag && fusedProvider != null) {
                updateProviderRequest(fusedProvider, fusedListeners);
            }
        }
    }

    private void sendBindMessage() {
        handler.sendEmptyMessage(MSG_BIND);
    }

    /**
     * Network counterpart of the fused delivery, run by reportLocation for every provider name
     * other than "fused"; its steps and removal rules match, using networkListeners,
     * networkProvider and lastNetworkStatusTime.
     */
    private void handleNetworkLocation(Location location) {
        boolean flag = false;
        lastNetworkLocation = location;
        Intent localIntent1 = new Intent();
        localIntent1.putExtra("location", new Location(location));
        synchronized (this) {
            Iterator<ListenerRecord> removes = networkListeners.iterator();
            while (removes.hasNext()) {
                ListenerRecord record = removes.next();
                if (record.listener != null) {
                    try {
                        record.listener.onLocationChanged(Collections.singletonList(location), null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        removes.remove();
                        flag = true;
                        continue;
                    }
                }
                if (record.pendingIntent == null) {
                    continue;
                }
                try {
                    record.pendingIntent.send(activityManager.getContext(), 0, localIntent1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    removes.remove();
                    flag = true;
                }
            }
        }

        try {
            // With networkProvider null this throws and is caught, leaving lastNetworkStatusTime
            // unchanged and skipping the status pass.
            long status_time = networkProvider.getStatusUpdateTime();
            if (status_time > lastNetworkStatusTime) {
                lastNetworkStatusTime = status_time;
                Bundle localBundle = new Bundle();
                int status = networkProvider.getStatus(localBundle);
                Intent localIntent2 = new Intent();
                localIntent2.putExtras(new Bundle(localBundle));
                localIntent2.putExtra("status", status);
                synchronized (this) {
                    Iterator iterator = networkListeners.iterator();
                    ListenerRecord listener;
                    while (iterator.hasNext()) {
                        listener = (ListenerRecord) iterator.next();
                        if (listener.listener != null) {
                            try {
                                listener.listener.onProviderEnabledChanged(location.getProvider(), status == LocationProvider.AVAILABLE);
                            } catch (Exception ex) {
                                flag = true;
                                iterator.remove();
                                continue;
                            }
                        }
                        if (listener.pendingIntent == null) {
                            continue;
                        }
                        try {
                            listener.pendingIntent.send(activityManager.getContext(), 0, localIntent2);
                        } catch (Exception ex) {
                            flag = true;
                            iterator.remove();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        synchronized (this) {
            if (flag && networkProvider != null) {
                updateProviderRequest(networkProvider, networkListeners);
            }
        }
    }

    /**
     * Merges every record in the set into one request. Each record's request is added to
     * request.locationRequests. request.interval drops to each record interval that is below its
     * current value, and request.reportLocation is set whenever that happens. For example,
     * intervals 5000 and 1000 leave request.interval at 1000 when its starting value is higher. An empty set adds nothing. Callers hold the
     * service lock while passing the set. Failures from the provider are printed and dropped.
     */
    private static void updateProviderRequest(ILocationProvider provider2, Set<ListenerRecord> set) {
        WorkSource localWorkSource = new WorkSource();
        ProviderRequest request = new ProviderRequest();
        for (ListenerRecord record : set) {
            request.locationRequests.add(record.request);
            if (record.interval < request.interval) {
                request.reportLocation = true;
                request.interval = record.interval;
            }
        }
        try {
            // An empty set still reaches the provider as a request with no location requests,
            // which is how removing the last record is passed on.
            provider2.setRequest(request, localWorkSource);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void sendUnbindMessage() {
        handler.sendEmptyMessage(MSG_UNBIND);
    }

    /**
     * Reached from requestLocationUpdates on the caller's thread or from MSG_BIND on the main
     * looper; the bound check under the lock makes every call after the first a no-op until an
     * unbind resets it.
     */
    private void bindProviders() {
        synchronized (this) {
            if (!bound) {
                bound = true;
                // Providers installed after the start are found here.
                resolveProviderIntents();
                if (fusedIntent != null) {
                    // Binding is asynchronous: a provider becomes usable only when its connection
                    // callback sets the handle.
                    activityManager.bindServiceAsUser(0, fusedIntent, fusedConnection, Context.BIND_AUTO_CREATE);
                }
                if (networkIntent != null) {
                    activityManager.bindServiceAsUser(0, networkIntent, networkConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * Unbinds each provider whose intent resolved and ignores unbind failures. The handle is
     * cleared in finally, so it ends up null whatever unbindService does, and bound is reset so
     * the next request binds again.
     */
    private void unbindProviders() {
        synchronized (this) {
            if (bound) {
                if (fusedIntent != null) {
                    try {
                        activityManager.getContext().unbindService(fusedConnection);
                    } catch (Exception ignore) {
                    } finally {
                        fusedProvider = null;
                    }
                }
                if (networkIntent != null) {
                    try {
                        activityManager.getContext().unbindService(networkConnection);
                    } catch (Exception e) {

                    } finally {
                        networkProvider = null;
                    }
                }
                bound = false;
            }
        }
    }

    /**
     * The provider is read from the request through the field accessor for the running API level;
     * "fused" picks the fused cache, and any other value, null included, picks the network cache.
     * A copy is returned, so the caller cannot alter the cached object.
     */
    @Override
    public final Location getLastLocation(LocationRequest localLocationRequest, String provider1) {
        Location location;
        if (TextUtils.equals((Build.VERSION.SDK_INT >= 31 ? com.melvabex.sandbox.r.android.location.LocationRequestS.mProvider : com.melvabex.sandbox.r.android.location.LocationRequest.mProvider).get(localLocationRequest), "fused")) {
            location = lastFusedLocation;
        } else {
            location = lastNetworkLocation;
        }
        if (location != null) {
            return new Location(location);
        }
        return null;
    }

    /**
     * Only "fused" and "network" can return true, each when its bind intent resolved; every branch
     * overwrites the initial true.
     */
    @Override
    public final boolean isProviderSupported(String provider) {
        boolean flag = true;
        if (TextUtils.equals(provider, "fused")) {
            flag = fusedIntent != null;
        } else if (TextUtils.equals(provider, "network")) {
            flag = networkIntent != null;
        } else {
            flag = false;
        }
        return flag;
    }

    @Override
    public final void locationCallbackFinished(ILocationListener localILocationListener) {

    }

    @Override
    public final void removeGeofence(Geofence geofence, PendingIntent pendingIntent, String paramString) {

    }

    /**
     * Builds a probe record from the listener and pending intent alone and removes a match from
     * both sets, since the caller does not say which provider it used. A set that lost a record
     * gets its request rebuilt if its provider is connected. Lookup goes through
     * ListenerRecord.hashCode, so the probe's listener and pending intent must hash like the
     * stored record's.
     */
    @Override
    public final void removeUpdates(ILocationListener listener, PendingIntent pendingIntent, String paramString) {
        ListenerRecord localListenerRecord = new ListenerRecord(listener, pendingIntent);
        synchronized (this) {
            if (fusedListeners.remove(localListenerRecord)) {
                if (fusedProvider != null) {
                    updateProviderRequest(fusedProvider, fusedListeners);
                }
            }
            if (networkListeners.remove(localListenerRecord)) {
                if (networkProvider != null) {
                    updateProviderRequest(networkProvider, networkListeners);
                }
            }
        }
    }

    /**
     * "fused" runs the fused delivery inline, with the same steps as handleFusedLocation; any
     * other provider name goes to handleNetworkLocation.
     */
    @Override
    public final void reportLocation(Location location) {
        boolean flag = false;
        if (TextUtils.equals(location.getProvider(), "fused")) {
            lastFusedLocation = location;
            Intent localIntent1 = new Intent();
            localIntent1.putExtra("location", new Location(location));
            synchronized (this) {
                Iterator<ListenerRecord> removes = fusedListeners.iterator();
                while (removes.hasNext()) {
                    ListenerRecord record = removes.next();
                    if (record.listener != null) {
                        try {
                            record.listener.onLocationChanged(Collections.singletonList(location), null);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            removes.remove();
                            flag = true;
                            continue;
                        }
                    }
                    if (record.pendingIntent == null) {
                        continue;
                    }
                    try {
                        record.pendingIntent.send(activityManager.getContext(), 0, localIntent1);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        removes.remove();
                        flag = true;
                    }
                }
            }

            try {
                // As in handleFusedLocation, a null fusedProvider makes this throw into the catch
                // below, skipping only the status pass.
                long status_time = fusedProvider.getStatusUpdateTime();
                if (status_time > lastFusedStatusTime) {
                    lastFusedStatusTime = status_time;
                    Bundle localBundle = new Bundle();
                    int status = fusedProvider.getStatus(localBundle);
                    Intent localIntent2 = new Intent();
                    localIntent2.putExtras(new Bundle(localBundle));
                    localIntent2.putExtra("status", status);
                    synchronized (this) {
                        Iterator iterator = fusedListeners.iterator();
                        ListenerRecord listener;
                        while (iterator.hasNext()) {
                            listener = (ListenerRecord) iterator.next();
                            if (listener.listener != null) {
                                try {
                                    listener.listener.onProviderEnabledChanged(location.getProvider(), status == LocationProvider.AVAILABLE);
                                } catch (Exception ex) {
                                    flag = true;
                                    iterator.remove();
                                    continue;
                                }
                            }
                            if (listener.pendingIntent == null) {
                                continue;
                            }
                            try {
                                listener.pendingIntent.send(activityManager.getContext(), 0, localIntent2);
                            } catch (Exception ex) {
                                flag = true;
                                iterator.remove();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            synchronized (this) {
                if (flag && fusedProvider != null) {
                    updateProviderRequest(fusedProvider, fusedListeners);
                }
            }
        } else {
            handleNetworkLocation(location);
        }
    }

    @Override
    public final void requestGeofence(LocationRequest localLocationRequest, Geofence geofence, PendingIntent pendingIntent, String paramString) {

    }

    /**
     * Any provider name other than "fused", null included, goes to the network set. The merged
     * request is pushed at once only if that provider is connected; otherwise the record waits and
     * the connection callback pushes it. bindProviders runs last, outside this lock, and binds
     * only the first time.
     */
    @Override
    public final void requestLocationUpdates(LocationRequest localLocationRequest, ILocationListener localILocationListener, PendingIntent pendingIntent, String paramString) {
        ILocationProvider provider2;
        Set<ListenerRecord> localHashSet;
        // Provider and interval are copied from the request once, here.
        ListenerRecord localListenerRecord = new ListenerRecord(localILocationListener, pendingIntent, localLocationRequest);
        if (TextUtils.equals(localListenerRecord.provider, "fused")) {
            provider2 = fusedProvider;
            localHashSet = fusedListeners;
        } else {
            provider2 = networkProvider;
            localHashSet = networkListeners;
        }
        synchronized (this) {
            // A second request with the same listener and pending intent leaves the first record
            // in place, because HashSet.add keeps the existing equal element, so the new interval
            // is not used.
            localHashSet.add(localListenerRecord);
            if (provider2 != null) {
                updateProviderRequest(provider2, localHashSet);
            }
        }
        bindProviders();
    }

    /**
     * Any name but "fused" goes to the network provider; the result is false when that provider is
     * not connected or the remote call throws.
     */
    @Override
    public final boolean sendExtraCommand(String provider, String command, Bundle localBundle) {
        ILocationProvider provider1;
        boolean flag = false;
        if (TextUtils.equals(provider, "fused")) {
            provider1 = fusedProvider;
        } else {
            provider1 = networkProvider;
        }
        if (provider1 != null) {
            try {
                flag = provider1.sendExtraCommand(command, localBundle);
                return flag;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Runs bind and unbind requests on the main looper. MSG_UNBIND repeats the steps of
     * unbindProviders inline under the service lock rather than calling it.
     */
    final class LocationHandler extends Handler {
        private AltLocationService service;

        public LocationHandler(Looper looper) {
            super(looper);
            service = AltLocationService.this;
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BIND:
                    service.bindProviders();
                    break;
                case MSG_UNBIND:
                    synchronized (service) {
                        if (service.bound) {
                            if (service.fusedIntent != null) {
                                try {
                                    activityManager.getContext().unbindService(service.fusedConnection);
                                } catch (Exception e) {

                                } finally {
                                    service.fusedProvider = null;
                                }
                            }
                            if (service.networkIntent != null) {
                                try {
                                    activityManager.getContext().unbindService(service.networkConnection);
                                } catch (Exception e) {

                                } finally {
                                    service.networkProvider = null;
                                }

                            }
                            // This is the enclosing service's field, the same object held in
                            // service.
                            bound = false;
                        }
                        break;
                    }
            }
        }
    }

    /**
     * One registration, identified by its listener binder and pending intent. Provider, request
     * and interval are filled only by the three-argument constructor; the two-argument one leaves
     * them null and 0 for use as a removal probe.
     */
    final class ListenerRecord {
        public String provider;
        public LocationRequest request;
        public PendingIntent pendingIntent;
        public ILocationListener listener;
        public long interval;
        private String tag;
        private AltLocationService service;

        public ListenerRecord(ILocationListener listener, PendingIntent pendingIntent) {
            this.listener = listener;
            this.pendingIntent = pendingIntent;
        }

        public ListenerRecord(ILocationListener listener, PendingIntent pendingIntent, LocationRequest localLocationRequest) {
            this.listener = listener;
            this.pendingIntent = pendingIntent;
            this.request = localLocationRequest;
            // From API 31 on, the S-variant accessors are used, and the interval comes from
            // mIntervalMillis instead of mInterval.
            this.provider = (Build.VERSION.SDK_INT >= 31 ? com.melvabex.sandbox.r.android.location.LocationRequestS.mProvider : com.melvabex.sandbox.r.android.location.LocationRequest.mProvider).get(localLocationRequest);
            this.interval = Build.VERSION.SDK_INT >= 31 ? com.melvabex.sandbox.r.android.location.LocationRequestS.mIntervalMillis.get(localLocationRequest)
                    : com.melvabex.sandbox.r.android.location.LocationRequest.mInterval.get(localLocationRequest);
        }

        /**
         * Records match when both listeners are non-null with the same binder, or both pending
         * intents are non-null and equal; the same object always matches itself.
         */
        @Override
        public final boolean equals(Object o) {
            boolean z = true;
            if (this != o) {
                if (o != null && getClass() == o.getClass()) {
                    ListenerRecord that = (ListenerRecord) o;
                    if ((listener == null || that.listener == null || listener.asBinder() != that.listener.asBinder())
                            && (pendingIntent == null || that.pendingIntent == null || !pendingIntent.equals(that.pendingIntent))) {
                        z = false;
                    }
                } else {
                    z = false;
                }
            }

            return z;
        }

        /**
         * Combines the parts as 31 × binder hash + pending intent hash, using 0 for a missing
         * part; for example, a binder hash of 2 and no pending intent give 62.
         */
        @Override
        public final int hashCode() {
            int result;
            if (listener != null) {
                result = listener.asBinder().hashCode();
            } else {
                result = 0;
            }
            int i = result * 31;
            if (pendingIntent != null) {
                result = pendingIntent.hashCode();
            } else {
                result = 0;
            }
            return i + result;
        }
    }
}
