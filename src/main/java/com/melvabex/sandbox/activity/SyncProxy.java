/*
 * Forwards sync-setting and content-observer calls to an IAltContentService held by one instance
 * that init sets. The sync calls add the caller id from AltClientImpl.getVuid() as their first
 * argument. The content-observer methods take their arguments as an Object array and cast each
 * slot by position. Every method catches RemoteException, prints it and returns a default: false,
 * -1, null, an empty list, or true for the master sync flag.
 */
package com.melvabex.sandbox.activity;

import android.accounts.Account;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ISyncStatusObserver;
import android.content.PeriodicSync;
import android.content.SyncInfo;
import android.content.SyncRequest;
import android.database.IContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.melvabex.sandbox.c.client.AltClientImpl;
import com.melvabex.sandbox.s.acc.IAltContentService;

import java.util.ArrayList;
import java.util.List;

public final class SyncProxy {
    private IAltContentService syncService;
    /**
     * Stays null until init runs; getInstance never creates one.
     */
    private static SyncProxy instance = null;

    /**
     * Leaves syncService unset; only the instance built by init carries a service.
     */
    public SyncProxy() {
    }

    private SyncProxy(IAltContentService iAltContentService) {
        this.syncService = iAltContentService;
    }

    /**
     * Returns null until init has been called.
     */
    public static SyncProxy getInstance() {
        return instance;
    }

    /**
     * Only the first call stores a service; later calls are ignored even when they pass a
     * different one.
     */
    public static void init(IAltContentService iAltContentService) {
        if (instance == null) {
            instance = new SyncProxy(iAltContentService);
        }
    }

    private static Service newService() {
        return new StubService();
    }

    private static BroadcastReceiver newReceiver() {
        return new StubReceiver();
    }

    /**
     * i is forwarded as the second argument, after the caller id, together with the observer.
     */
    public final void addStatusObserver(int i, ISyncStatusObserver iSyncStatusObserver) {
        try {
            this.syncService.addStatusChangeListener(AltClientImpl.getVuid(), i, iSyncStatusObserver);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void cancelSync(Account account, String str) {
        try {
            this.syncService.cancelSync(AltClientImpl.getVuid(), account, str);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * i is passed through unchanged as the syncable value for this account and authority.
     */
    public final void setSyncable(Account account, String str, int i) {
        try {
            this.syncService.setIsSyncable(AltClientImpl.getVuid(), account, str, i);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The bundle is forwarded as given, with the caller id added in front.
     */
    public final void requestSync(Account account, String str, Bundle bundle) {
        try {
            this.syncService.requestSync(AltClientImpl.getVuid(), account, str, bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * j is forwarded unchanged as the last argument, after the account, authority and extras.
     */
    public final void addPeriodicSync(Account account, String str, Bundle bundle, long j) {
        try {
            this.syncService.addPeriodicSync(AltClientImpl.getVuid(), account, str, bundle, j);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void setSyncAutomatically(Account account, String str, boolean z) {
        try {
            this.syncService.setSyncAutomatically(AltClientImpl.getVuid(), account, str, z);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void removeStatusObserver(ISyncStatusObserver iSyncStatusObserver) {
        try {
            this.syncService.removeStatusChangeListener(AltClientImpl.getVuid(), iSyncStatusObserver);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole SyncRequest is passed to the service, tagged with the caller id.
     */
    public final void sync(SyncRequest syncRequest) {
        try {
            this.syncService.sync(AltClientImpl.getVuid(), syncRequest);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void setMasterSyncAutomatically(boolean z) {
        try {
            this.syncService.setMasterSyncAutomatically(AltClientImpl.getVuid(), z);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects objArr as [Uri, Boolean, IContentObserver, Integer]. A shorter array or a wrong type
     * throws ArrayIndexOutOfBoundsException or ClassCastException, and neither is caught. No
     * caller id is added here.
     */
    public final void registerContentObserver(Object[] objArr) {
        try {
            this.syncService.registerContentObserver((Uri) objArr[0], ((Boolean) objArr[1]).booleanValue(), (IContentObserver) objArr[2], ((Integer) objArr[3]).intValue());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null on failure, so callers must check before iterating.
     */
    public final String[] getSyncAdapterPackages(String str) {
        try {
            return this.syncService.getSyncAdapterPackagesForAuthority(AltClientImpl.getVuid(), str);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns an empty list on failure, so callers can iterate without a null check.
     */
    public final List<SyncInfo> getCurrentSyncs() {
        try {
            return this.syncService.getCurrentSyncs(AltClientImpl.getVuid());
        } catch (RemoteException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public final void removePeriodicSync(Account account, String str, Bundle bundle) {
        try {
            this.syncService.removePeriodicSync(AltClientImpl.getVuid(), account, str, bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void cancelRequest(SyncRequest syncRequest) {
        try {
            this.syncService.cancelRequest(AltClientImpl.getVuid(), syncRequest);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads only objArr[0], cast to the observer; any other slots are ignored.
     */
    public final void unregisterContentObserver(Object[] objArr) {
        try {
            this.syncService.unregisterContentObserver((IContentObserver) objArr[0]);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final boolean getSyncAutomatically(Account account, String str) {
        try {
            return this.syncService.getSyncAutomatically(AltClientImpl.getVuid(), account, str);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns an empty list on failure, as getCurrentSyncs does.
     */
    public final List<PeriodicSync> getPeriodicSyncs(Account account, String str) {
        try {
            return this.syncService.getPeriodicSyncs(AltClientImpl.getVuid(), account, str);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Expects objArr as [Uri, IContentObserver, Boolean, Integer, Integer], in that order. A slot
     * of the wrong type throws ClassCastException before the remote call. No caller id is added.
     */
    public final void notifyChange(Object[] objArr) {
        try {
            this.syncService.notifyChange((Uri) objArr[0], (IContentObserver) objArr[1], ((Boolean) objArr[2]).booleanValue(), ((Integer) objArr[3]).intValue(), ((Integer) objArr[4]).intValue());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to true on failure, unlike the other boolean getters here, which fall back to
     * false.
     */
    public final boolean getMasterSyncAutomatically() {
        try {
            return this.syncService.getMasterSyncAutomatically(AltClientImpl.getVuid());
        } catch (RemoteException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Returns -1 on failure, a value the caller receives as the syncable state.
     */
    public final int getIsSyncable(Account account, String str) {
        try {
            return this.syncService.getIsSyncable(AltClientImpl.getVuid(), account, str);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * False on failure can't be told apart from an inactive sync.
     */
    public final boolean isSyncActive(Account account, String str) {
        try {
            return this.syncService.isSyncActive(AltClientImpl.getVuid(), account, str);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public final boolean isSyncPending(Account account, String str) {
        try {
            return this.syncService.isSyncPending(AltClientImpl.getVuid(), account, str);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }
}
