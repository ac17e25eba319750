/*
 * Wraps the persistent-storage service taken from SystemServices in one lazily created instance.
 * Each method forwards to that service and, on RemoteException, prints the trace and returns a
 * fallback: -1 for write and the two size queries, null for read, and false for the unlock flag.
 */
package com.melvabex.sandbox.activity;

import android.os.RemoteException;

import com.melvabex.sandbox.s.service.IAltPersistentStorage;

public final class PersistentStorageProxy {
    private static PersistentStorageProxy instance = null;
    /**
     * Set once in the constructor; later changes in SystemServices are not seen by an existing
     * instance.
     */
    private IAltPersistentStorage storageService;

    private PersistentStorageProxy(IAltPersistentStorage iAltPersistentStorage) {
        this.storageService = iAltPersistentStorage;
    }

    /**
     * Synchronized on the class, so two first callers can't both construct an instance; the
     * service is fetched from SystemServices only on that first call.
     */
    public static synchronized PersistentStorageProxy getInstance() {
        PersistentStorageProxy persistentStorageProxy;
        synchronized (PersistentStorageProxy.class) {
            if (instance == null) {
                instance = new PersistentStorageProxy(SystemServices.getInstance().getPersistentStorage());
            }
            persistentStorageProxy = instance;
        }
        return persistentStorageProxy;
    }

    /**
     * Returns the service's result, or -1 when the remote call fails.
     */
    public final int write(byte[] bArr) {
        try {
            return this.storageService.write(bArr);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public final void setOemUnlockEnabled(boolean z) {
        try {
            this.storageService.setOemUnlockEnabled(z);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final byte[] read() {
        try {
            return this.storageService.read();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void wipe() {
        try {
            this.storageService.wipe();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final int getDataBlockSize() {
        try {
            return this.storageService.getDataBlockSize();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * The int -1 fallback is widened to long here.
     */
    public final long getMaximumDataBlockSize() {
        try {
            return this.storageService.getMaximumDataBlockSize();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * A failed call reports false, which looks the same as a real disabled state.
     */
    public final boolean getOemUnlockEnabled() {
        try {
            return this.storageService.getOemUnlockEnabled();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }
}
