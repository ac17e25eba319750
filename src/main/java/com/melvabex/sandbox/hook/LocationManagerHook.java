/*
 * Intercepts calls to the "location" system service and rewrites their arguments before the
 * service sees them. installHandlers maps method names to hooks by SDK level; most names get
 * MethodHook.forLastArgument, while requestLocationUpdates, removeUpdates and
 * locationCallbackFinished get hooks defined here. Those three share listenerMap, which ties each
 * app listener to one LocationListenerProxy. RequestUpdatesHook creates the proxy, and the other
 * two swap the same proxy in, so the service is handed a consistent object for one listener. The
 * proxy relays each callback to the app's listener and relabels passive fixes as GPS fixes on the
 * way.
 */
package com.melvabex.sandbox.hook;

import android.content.Context;
import android.location.ILocationListener;
import android.location.Location;
import android.os.Build;
import android.os.IInterface;
import android.os.IRemoteCallback;
import android.os.RemoteException;
import android.text.TextUtils;

import com.melvabex.sandbox.r.android.location.LocationRequestL;
import com.melvabex.sandbox.utilities.MachineUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LocationManagerHook extends ServiceHookHandler {
    /**
     * Binder stub that stands in for an app's ILocationListener. Every callback is passed straight
     * to the wrapped listener, and only onLocationChanged changes its data first.
     */
    static final class LocationListenerProxy extends ILocationListener.Stub {
        private ILocationListener listener;
        private String tag;

        public LocationListenerProxy(ILocationListener listener) {
            this.listener = listener;
        }

        private LocationListenerProxy(ILocationListener listener, byte b) {
            this.listener = listener;
        }

        @Override
        public final void onLocationChanged(List<Location> locations, IRemoteCallback onCompleteCallback) throws RemoteException {
            // Passive fixes are handed on as GPS fixes.
            for (Location location : locations) {
                // The comparison is made on the constant, so a fix with a null provider is
                // skipped. Null entries and other providers are left alone. Matching Location
                // objects are changed in place, so the app receives the same objects with the
                // provider "gps".
                if (location != null && LocationManagerHook.passiveProvider.equals(location.getProvider())) {
                    location.setProvider("gps");
                }
            }
            this.listener.onLocationChanged(locations, onCompleteCallback);
        }

        @Override
        public final void onProviderEnabledChanged(String provider, boolean enabled) throws RemoteException {
            this.listener.onProviderEnabledChanged(provider, enabled);
        }

        @Override
        public final void onFlushComplete(int requestCode) throws RemoteException {
            this.listener.onFlushComplete(requestCode);
        }
    }

    final class LocationCallbackHook extends MethodHook {
        private LocationManagerHook outer;

        private LocationCallbackHook() {
            this.outer = LocationManagerHook.this;
        }

        @Override
        protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context hostContext) {
            // The first argument is replaced only when it is an ILocationListener that
            // RequestUpdatesHook wrapped earlier. Unknown listeners and other argument shapes pass
            // through unchanged.
            if (!(args == null || args.length <= 0 || args[0] == null || !(args[0] instanceof ILocationListener))) {
                // The lock is needed because listenerMap is a plain HashMap and is also read and
                // written by the request and remove hooks.
                synchronized (LocationManagerHook.this.listenerMap) {
                    LocationListenerProxy old = LocationManagerHook.this.listenerMap.get(args[0]);
                    if (old != null) {
                        args[0] = old;
                    }
                }
            }
            return super.beforeInvoke(receiver, method, args, hostContext);
        }
    }

    final class RemoveUpdatesHook extends MethodHook {
        private LocationManagerHook outer;

        private RemoveUpdatesHook() {
            this.outer = LocationManagerHook.this;
        }

        @Override
        protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context hostContext) {
            if (args != null && args.length > 0) {
                if (!(args[0] == null || !(args[0] instanceof ILocationListener))) {
                    synchronized (LocationManagerHook.this.listenerMap) {
                        // The proxy registered by requestLocationUpdates is swapped in, so the
                        // service gets the same binder it was given before. The map entry is kept,
                        // so a later request with the same listener reuses this proxy.
                        LocationListenerProxy listener = LocationManagerHook.this.listenerMap.get(args[0]);
                        if (listener != null) {
                            args[0] = listener;
                        }
                    }
                }
                // A trailing String is taken as the calling package and replaced with the host
                // context's package name. If the last argument is of any other type, nothing is
                // changed.
                if (args[args.length - 1] instanceof String) {
                    args[args.length - 1] = hostContext.getPackageName();
                }
            }
            return super.beforeInvoke(receiver, method, args, hostContext);
        }
    }

    final class RequestUpdatesHook extends MethodHook {
        private LocationManagerHook outer;

        private RequestUpdatesHook() {
            this.outer = LocationManagerHook.this;
        }

        @Override
        protected final boolean beforeInvoke(Object receiver, Method method, Object[] args, Context hostContext) {
            if (args != null && args.length > 0) {
                // The first argument is checked against the class that LocationRequestL resolves
                // by reflection. If that class is null, the request is left as it is. A matching
                // request has its work source cleared and its hide-from-app-ops flag set to false.
                if (!(args[0] == null || LocationRequestL.Class == null || !LocationRequestL.Class.isAssignableFrom(args[0].getClass()))) {
                    LocationRequestL.mWorkSource.set(args[0], null);
                    LocationRequestL.mHideFromAppOps.set(args[0], Boolean.valueOf(false));
                }
                if (args[args.length - 1] instanceof String) {
                    args[args.length - 1] = hostContext.getPackageName();
                }
                // The listener is expected at index 1, so this step relies on the call having at
                // least two arguments whenever the first is present.
                if (!(args[1] == null || !(args[1] instanceof ILocationListener))) {
                    // Wrap each listener once and reuse the wrapper for later calls.
                    synchronized (LocationManagerHook.this.listenerMap) {
                        // Example: two requestLocationUpdates calls with listener L create proxy P
                        // on the first call and hand P again on the second. A later
                        // removeUpdates(L) is then mapped to that same P.
                        LocationListenerProxy proxy = LocationManagerHook.this.listenerMap.get(args[1]);
                        if (proxy == null) {
                            proxy = new LocationListenerProxy((ILocationListener) args[1]);
                            LocationManagerHook.this.listenerMap.put((ILocationListener) args[1], proxy);
                        }
                        args[1] = proxy;
                    }
                }
            }
            return super.beforeInvoke(receiver, method, args, hostContext);
        }
    }

    private static String fusedProvider = "fused";
    private static String locationServiceName = "location";
    /**
     * Maps each app listener seen by requestLocationUpdates to its proxy. Access is guarded by
     * synchronizing on the map itself. This class adds entries and never removes them.
     */
    private Map<ILocationListener, LocationListenerProxy> listenerMap = new HashMap();
    private static String networkProvider = "network";
    private static String passiveProvider = "passive";

    protected LocationManagerHook(Context context, IInterface iInterface) {
        super(context, iInterface, locationServiceName);
    }

    @Override
    protected final void installHandlers() {
        // The branches are exclusive and checked from the highest level down. SDK 23 and above get
        // the largest set, with the Gnss names added from 24 and the batching names added when
        // MachineUtils.isAndroid_O() holds. For example, SDK 22 falls into the >= 21 branch and
        // registers eight names.
        if (Build.VERSION.SDK_INT >= 23) {
            handlers.put("requestLocationUpdates", new RequestUpdatesHook());
            handlers.put("removeUpdates", new RemoveUpdatesHook());
            handlers.put("requestGeofence", MethodHook.forLastArgument());
            handlers.put("removeGeofence", MethodHook.forLastArgument());
            handlers.put("getLastLocation", MethodHook.forLastArgument());
            handlers.put("addGpsStatusListener", MethodHook.forLastArgument());
            handlers.put("addGpsMeasurementsListener", MethodHook.forLastArgument());
            handlers.put("addGpsNavigationMessageListener", MethodHook.forLastArgument());
            handlers.put("addTestProvider", MethodHook.forLastArgument());
            handlers.put("removeTestProvider", MethodHook.forLastArgument());
            handlers.put("setTestProviderLocation", MethodHook.forLastArgument());
            handlers.put("clearTestProviderLocation", MethodHook.forLastArgument());
            handlers.put("setTestProviderEnabled", MethodHook.forLastArgument());
            handlers.put("clearTestProviderEnabled", MethodHook.forLastArgument());
            handlers.put("setTestProviderStatus", MethodHook.forLastArgument());
            handlers.put("clearTestProviderStatus", MethodHook.forLastArgument());
            if (Build.VERSION.SDK_INT >= 24) {
                handlers.put("registerGnssStatusCallback", MethodHook.forLastArgument());
                handlers.put("addGnssMeasurementsListener", MethodHook.forLastArgument());
                handlers.put("addGnssNavigationMessageListener", MethodHook.forLastArgument());
            }
            if (MachineUtils.isAndroid_O()) {
                handlers.put("addGnssBatchingCallback", MethodHook.forLastArgument());
                handlers.put("flushGnssBatch", MethodHook.forLastArgument());
                handlers.put("getGnssBatchSize", MethodHook.forLastArgument());
                handlers.put("startGnssBatch", MethodHook.forLastArgument());
            }
        } else if (Build.VERSION.SDK_INT >= 21) {
            handlers.put("requestLocationUpdates", new RequestUpdatesHook());
            handlers.put("removeUpdates", new RemoveUpdatesHook());
            handlers.put("requestGeofence", MethodHook.forLastArgument());
            handlers.put("removeGeofence", MethodHook.forLastArgument());
            handlers.put("getLastLocation", MethodHook.forLastArgument());
            handlers.put("addGpsStatusListener", MethodHook.forLastArgument());
            handlers.put("addGpsMeasurementsListener", MethodHook.forLastArgument());
            handlers.put("addGpsNavigationMessageListener", MethodHook.forLastArgument());
        } else if (Build.VERSION.SDK_INT >= 18) {
            handlers.put("requestLocationUpdates", new RequestUpdatesHook());
            handlers.put("removeUpdates", new RemoveUpdatesHook());
            handlers.put("requestGeofence", MethodHook.forLastArgument());
            handlers.put("removeGeofence", MethodHook.forLastArgument());
            handlers.put("getLastLocation", MethodHook.forLastArgument());
            handlers.put("addGpsStatusListener", MethodHook.forLastArgument());
        } else if (Build.VERSION.SDK_INT >= 17) {
            handlers.put("requestLocationUpdates", new RequestUpdatesHook());
            handlers.put("removeUpdates", new RemoveUpdatesHook());
            handlers.put("requestGeofence", MethodHook.forLastArgument());
            handlers.put("removeGeofence", MethodHook.forLastArgument());
            handlers.put("getLastLocation", MethodHook.forLastArgument());
        }
        // Only for SDK 16 with the exact release "4.1.2" is a separate set used. In it,
        // requestLocationUpdates and removeUpdates get last-argument hooks instead of listener
        // proxies. Other SDK 16 builds and levels below 17 register only locationCallbackFinished.
        if (Build.VERSION.SDK_INT == 16 && TextUtils.equals(Build.VERSION.RELEASE, "4.1.2")) {
            handlers.put("requestLocationUpdates", MethodHook.forLastArgument());
            handlers.put("requestLocationUpdatesPI", MethodHook.forLastArgument());
            handlers.put("removeUpdates", MethodHook.forLastArgument());
            handlers.put("removeUpdatesPI", MethodHook.forLastArgument());
            handlers.put("addProximityAlert", MethodHook.forLastArgument());
            handlers.put("getLastKnownLocation", MethodHook.forLastArgument());
        }
        // locationCallbackFinished is registered after the branches, so it is present on every SDK
        // level.
        handlers.put("locationCallbackFinished", new LocationCallbackHook());
    }

    @Override
    protected final boolean shouldInstallHooks() {
        // Hooks are installed on every SDK level, and the choice for each level is made inside
        // installHandlers.
        return true;
    }
}
