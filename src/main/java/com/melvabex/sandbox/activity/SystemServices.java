/*
 * Lazily obtains and caches the remote download, package-installer and persistent-storage
 * interfaces from an IAltServiceManager. Each getter checks a static cache by key first. On a
 * miss, it asks serviceManager for the binder, converts it with the matching stub's asInterface
 * and caches the result. setServiceManager must run before the first uncached lookup, because the
 * getters dereference serviceManager.
 */
package com.melvabex.sandbox.activity;

import android.os.RemoteException;

import com.melvabex.sandbox.s.download.IAltDownloadManager;
import com.melvabex.sandbox.s.packageinstaller.IAltPackageInstaller;
import com.melvabex.sandbox.s.service.IAltPersistentStorage;
import com.melvabex.sandbox.s.service.IAltServiceManager;

import java.util.HashMap;

public class SystemServices {

    private IAltServiceManager serviceManager;

    private static String packageInstallerKey = "packageinstaller";

    private static String downloadKey = "download";

    private static String persistentKey = "persistent";


    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object.
     */
    private static volatile SystemServices instance ;

    public final void setServiceManager(IAltServiceManager mananger) {
        this.serviceManager = mananger;
    }

    /**
     * A RemoteException returns null without caching anything, so the next call tries the lookup
     * again.
     */
    public final IAltDownloadManager getDownloadManager(){
        Object ret = serviceCache.get(downloadKey);
        if(ret != null){
            return (IAltDownloadManager)ret;
        }
        IAltDownloadManager manager = null;
        try {
            // Uses the literal "download", which is the same value as downloadKey.
            manager = IAltDownloadManager.AltDownloadManagerStub.asInterface(serviceManager.getService("download"));
            serviceCache.put(downloadKey, manager);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return manager;
    }

    public final IAltPackageInstaller getPackageInstaller(){
        Object ret = this.serviceCache.get(packageInstallerKey);
        IAltPackageInstaller packgeInstaller;
        if (ret != null) {
            packgeInstaller = (IAltPackageInstaller)ret;
        } else {
            packgeInstaller = null;

            try {
                packgeInstaller = IAltPackageInstaller.Stub.asInterface(this.serviceManager.getService(packageInstallerKey));
                this.serviceCache.put(packageInstallerKey, packgeInstaller);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        return packgeInstaller;
    }

    public final IAltPersistentStorage getPersistentStorage(){
        Object ret = this.serviceCache.get(persistentKey);
        IAltPersistentStorage persistentStorage;
        if (ret != null) {
            persistentStorage = (IAltPersistentStorage)ret;
        } else {
            persistentStorage = null;

            try {
                persistentStorage = IAltPersistentStorage.PersistentStorageStub.asInterface(this.serviceManager.getService(persistentKey));
                this.serviceCache.put(persistentKey, persistentStorage);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        return persistentStorage;
    }

    /**
     * Static, so the cached interfaces are shared through the class. A stored null reads as a miss
     * and triggers a new lookup.
     */
    private static HashMap<String , Object> serviceCache = new HashMap<>();


    /**
     * Private, so getInstance is the only way to get the object.
     */
    private SystemServices() {
    }

    public static SystemServices getInstance() {
        if (instance == null) {
            synchronized (SystemServices.class) {
                if (instance == null) {
                    instance = new SystemServices();
                }
            }
        }
        return instance;
    }


}
