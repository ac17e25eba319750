package com.melvabex.sandbox.s.service;

import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * The sandbox's name to binder registry. Services of the server process add themselves here, and
 * client processes look them up through the IAltServiceManager this object serves.
 */
public final class ServiceManager extends IAltServiceManager.Stub {

    private static final ServiceManager sInstance = new ServiceManager();

    private final Map<String, IBinder> services = new HashMap<>();

    private ServiceManager() {
    }

    public static ServiceManager getInstance() {
        return sInstance;
    }

    /**
     * A later binder under the same name replaces the earlier one.
     */
    public void addService(String name, IBinder service) {
        synchronized (services) {
            services.put(name, service);
        }
    }

    /**
     * Returns null for a name nothing has added.
     */
    @Override
    public IBinder getService(String name) {
        synchronized (services) {
            return services.get(name);
        }
    }
}
