package com.melvabex.sandbox.s.acc;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.ISyncStatusObserver;
import android.content.Intent;
import android.content.PeriodicSync;
import android.content.ServiceConnection;
import android.content.SyncInfo;
import android.content.SyncRequest;
import android.content.SyncResult;
import android.content.pm.ServiceInfo;
import android.content.res.TypedArray;
import android.database.IContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.melvabex.sandbox.s.service.AltActivityManager;
import com.melvabex.sandbox.s.service.AltPackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Content-observer and sync service of the sandbox: fans content changes out to the virtual
 * users' observers and runs the sync adapters sandbox packages declare, keeping each user's sync
 * settings in one file.
 */
public final class ResolverHost extends IAltContentService.Stub {
    private static final String SYNCS_FILE = "syncs.dat";
    private static final String SYNC_ADAPTER_ACTION = "android.content.SyncAdapter";
    private static final String SYNC_ADAPTER_META_DATA = "android.content.SyncAdapter";

    private final Context context;
    private final AltActivityManager activityManager;
    private final AltPackageManager packageManager;
    private final IAccountParser parser = new MetaDataAccountParser();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SparseArray<Map<String, SyncState>> syncsByUser = new SparseArray<>();
    private final SparseBooleanArray masterSyncOff = new SparseBooleanArray();
    private final List<ObserverEntry> contentObservers = new ArrayList<>();
    private final List<ObserverEntry> statusObservers = new ArrayList<>();

    /**
     * Settings and run state of one account and authority.
     */
    final class SyncState {
        final Account account;
        final String authority;
        int syncable = -1;
        boolean automatic;
        List<PeriodicSync> periodicSyncs = new ArrayList<>();
        boolean pending;
        ActiveSync active;

        SyncState(Account account, String authority) {
            this.account = account;
            this.authority = authority;
        }
    }

    static final class ObserverEntry {
        final int userId;
        final Uri uri;
        final boolean notifyForDescendants;
        final int mask;
        final IContentObserver contentObserver;
        final ISyncStatusObserver statusObserver;

        ObserverEntry(int userId, Uri uri, boolean notifyForDescendants, int mask, IContentObserver contentObserver,
                      ISyncStatusObserver statusObserver) {
            this.userId = userId;
            this.uri = uri;
            this.notifyForDescendants = notifyForDescendants;
            this.mask = mask;
            this.contentObserver = contentObserver;
            this.statusObserver = statusObserver;
        }
    }

    public ResolverHost(Context context, AltActivityManager activityManager, AltPackageManager packageManager) {
        this.context = context;
        this.activityManager = activityManager;
        this.packageManager = packageManager;
    }

    public void systemReady() {
        Parcel parcel = AltAccountManager.readParcel(new File(context.getFilesDir(), SYNCS_FILE));
        if (parcel == null) {
            return;
        }
        try {
            synchronized (syncsByUser) {
                for (int users = parcel.readInt(); users > 0; users--) {
                    int userId = parcel.readInt();
                    masterSyncOff.put(userId, parcel.readInt() != 0);
                    for (int count = parcel.readInt(); count > 0; count--) {
                        SyncState state = getState(userId, new Account(parcel.readString(), parcel.readString()), parcel.readString());
                        state.syncable = parcel.readInt();
                        state.automatic = parcel.readInt() != 0;
                        state.periodicSyncs = parcel.createTypedArrayList(PeriodicSync.CREATOR);
                        for (PeriodicSync periodicSync : state.periodicSyncs) {
                            schedulePeriodic(userId, periodicSync);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parcel.recycle();
        }
    }

    private void save() {
        Parcel parcel = Parcel.obtain();
        synchronized (syncsByUser) {
            parcel.writeInt(syncsByUser.size());
            for (int i = 0; i < syncsByUser.size(); i++) {
                int userId = syncsByUser.keyAt(i);
                parcel.writeInt(userId);
                parcel.writeInt(masterSyncOff.get(userId) ? 1 : 0);
                parcel.writeInt(syncsByUser.valueAt(i).size());
                for (SyncState state : syncsByUser.valueAt(i).values()) {
                    parcel.writeString(state.account.name);
                    parcel.writeString(state.account.type);
                    parcel.writeString(state.authority);
                    parcel.writeInt(state.syncable);
                    parcel.writeInt(state.automatic ? 1 : 0);
                    parcel.writeTypedList(state.periodicSyncs);
                }
            }
            AltAccountManager.writeParcel(new File(context.getFilesDir(), SYNCS_FILE), parcel);
        }
    }

    private SyncState getState(int userId, Account account, String authority) {
        Map<String, SyncState> states = syncsByUser.get(userId);
        if (states == null) {
            states = new HashMap<>();
            syncsByUser.put(userId, states);
        }
        String key = account.type + "/" + account.name + "/" + authority;
        SyncState state = states.get(key);
        if (state == null) {
            state = new SyncState(account, authority);
            states.put(key, state);
        }
        return state;
    }

    static final class SyncAdapterInfo {
        final ServiceInfo serviceInfo;
        final boolean alwaysSyncable;

        SyncAdapterInfo(ServiceInfo serviceInfo, boolean alwaysSyncable) {
            this.serviceInfo = serviceInfo;
            this.alwaysSyncable = alwaysSyncable;
        }
    }

    /**
     * The sync adapters of the user's packages, by "accountType/authority".
     */
    private Map<String, SyncAdapterInfo> getSyncAdapters(int userId) {
        Map<String, SyncAdapterInfo> result = new HashMap<>();
        for (ServiceInfo serviceInfo : AltAccountManager.queryServices(packageManager, userId, SYNC_ADAPTER_ACTION)) {
            TypedArray sa = AltAccountManager.readServiceXml(context, parser, serviceInfo, SYNC_ADAPTER_META_DATA,
                    "sync-adapter", com.android.internal.R.styleable.SyncAdapter);
            if (sa == null) {
                continue;
            }
            String key = sa.getString(com.android.internal.R.styleable.SyncAdapter_accountType) + "/"
                    + sa.getString(com.android.internal.R.styleable.SyncAdapter_contentAuthority);
            result.put(key, new SyncAdapterInfo(serviceInfo,
                    sa.getBoolean(com.android.internal.R.styleable.SyncAdapter_isAlwaysSyncable, false)));
            sa.recycle();
        }
        return result;
    }

    private void notifyStatus(int userId, int which) {
        List<ObserverEntry> targets = new ArrayList<>();
        synchronized (statusObservers) {
            for (ObserverEntry entry : statusObservers) {
                if (entry.userId == userId && (entry.mask & which) != 0) {
                    targets.add(entry);
                }
            }
        }
        for (ObserverEntry entry : targets) {
            try {
                entry.statusObserver.onStatusChanged(which);
            } catch (RemoteException e) {
                removeStatusChangeListener(userId, entry.statusObserver);
            }
        }
    }

    /**
     * Queues one sync of each matching account and authority that has an adapter; a null account
     * means every account of the adapter's type, a null authority every authority.
     */
    @Override
    public void requestSync(int userId, Account account, String authority, Bundle extras) {
        Bundle syncExtras = extras != null ? extras : new Bundle();
        boolean manual = syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false)
                || syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_IGNORE_SETTINGS, false);
        List<SyncState> started = new ArrayList<>();
        for (Map.Entry<String, SyncAdapterInfo> adapter : getSyncAdapters(userId).entrySet()) {
            String[] typeAndAuthority = adapter.getKey().split("/", 2);
            if (authority != null && !authority.equals(typeAndAuthority[1])) {
                continue;
            }
            Account[] accounts = account != null ? new Account[]{account}
                    : activityManager.getAccountManager().getAccounts(userId, typeAndAuthority[0]);
            for (Account target : accounts) {
                if (!target.type.equals(typeAndAuthority[0])) {
                    continue;
                }
                synchronized (syncsByUser) {
                    SyncState state = getState(userId, target, typeAndAuthority[1]);
                    if (state.syncable < 0 && adapter.getValue().alwaysSyncable) {
                        state.syncable = 1;
                    }
                    if (state.syncable == 0 || state.active != null
                            || (!manual && (masterSyncOff.get(userId) || !state.automatic))) {
                        continue;
                    }
                    state.pending = true;
                    state.active = new ActiveSync(userId, state, adapter.getValue().serviceInfo, syncExtras);
                    started.add(state);
                }
            }
        }
        if (!started.isEmpty()) {
            notifyStatus(userId, ContentResolver.SYNC_OBSERVER_TYPE_PENDING);
            for (SyncState state : started) {
                state.active.bind();
            }
        }
    }

    @Override
    public void sync(int userId, SyncRequest request) {
        if (request.isPeriodic()) {
            addPeriodicSync(userId, request.getAccount(), request.getProvider(), request.getBundle(), request.getSyncRunTime());
        } else {
            requestSync(userId, request.getAccount(), request.getProvider(), request.getBundle());
        }
    }

    @Override
    public void cancelRequest(int userId, SyncRequest request) {
        if (request.isPeriodic()) {
            removePeriodicSync(userId, request.getAccount(), request.getProvider(), request.getBundle());
        } else {
            cancelSync(userId, request.getAccount(), request.getProvider());
        }
    }

    @Override
    public void cancelSync(int userId, Account account, String authority) {
        List<ActiveSync> cancelled = new ArrayList<>();
        synchronized (syncsByUser) {
            Map<String, SyncState> states = syncsByUser.get(userId);
            if (states != null) {
                for (SyncState state : states.values()) {
                    if (state.active != null && (account == null || account.equals(state.account))
                            && (authority == null || authority.equals(state.authority))) {
                        cancelled.add(state.active);
                    }
                }
            }
        }
        for (ActiveSync activeSync : cancelled) {
            activeSync.cancel();
        }
    }

    @Override
    public boolean getSyncAutomatically(int userId, Account account, String authority) {
        synchronized (syncsByUser) {
            return getState(userId, account, authority).automatic;
        }
    }

    @Override
    public void setSyncAutomatically(int userId, Account account, String authority, boolean sync) {
        synchronized (syncsByUser) {
            getState(userId, account, authority).automatic = sync;
        }
        save();
        notifyStatus(userId, ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
    }

    @Override
    public List<PeriodicSync> getPeriodicSyncs(int userId, Account account, String authority) {
        synchronized (syncsByUser) {
            return new ArrayList<>(getState(userId, account, authority).periodicSyncs);
        }
    }

    @Override
    public void addPeriodicSync(int userId, Account account, String authority, Bundle extras, long period) {
        PeriodicSync periodicSync = new PeriodicSync(account, authority, extras != null ? extras : new Bundle(), period);
        synchronized (syncsByUser) {
            List<PeriodicSync> periodicSyncs = getState(userId, account, authority).periodicSyncs;
            for (Iterator<PeriodicSync> it = periodicSyncs.iterator(); it.hasNext(); ) {
                if (PeriodicSync.syncExtrasEquals(it.next().extras, periodicSync.extras)) {
                    it.remove();
                }
            }
            periodicSyncs.add(periodicSync);
        }
        save();
        schedulePeriodic(userId, periodicSync);
        notifyStatus(userId, ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
    }

    /**
     * Requests the sync once per period for as long as the same periodic sync stays registered.
     */
    private void schedulePeriodic(final int userId, final PeriodicSync periodicSync) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (syncsByUser) {
                    boolean registered = false;
                    for (PeriodicSync current : getState(userId, periodicSync.account, periodicSync.authority).periodicSyncs) {
                        if (current == periodicSync) {
                            registered = true;
                        }
                    }
                    if (!registered) {
                        return;
                    }
                }
                requestSync(userId, periodicSync.account, periodicSync.authority, new Bundle(periodicSync.extras));
                handler.postDelayed(this, periodicSync.period * 1000);
            }
        }, periodicSync.period * 1000);
    }

    @Override
    public void removePeriodicSync(int userId, Account account, String authority, Bundle extras) {
        synchronized (syncsByUser) {
            for (Iterator<PeriodicSync> it = getState(userId, account, authority).periodicSyncs.iterator(); it.hasNext(); ) {
                if (PeriodicSync.syncExtrasEquals(it.next().extras, extras != null ? extras : new Bundle())) {
                    it.remove();
                }
            }
        }
        save();
        notifyStatus(userId, ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
    }

    @Override
    public int getIsSyncable(int userId, Account account, String authority) {
        synchronized (syncsByUser) {
            return getState(userId, account, authority).syncable;
        }
    }

    @Override
    public void setIsSyncable(int userId, Account account, String authority, int syncable) {
        synchronized (syncsByUser) {
            getState(userId, account, authority).syncable = syncable;
        }
        save();
        notifyStatus(userId, ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
    }

    @Override
    public List getCurrentSyncs(int userId) {
        List<SyncInfo> result = new ArrayList<>();
        synchronized (syncsByUser) {
            Map<String, SyncState> states = syncsByUser.get(userId);
            if (states != null) {
                for (SyncState state : states.values()) {
                    if (state.active != null && !state.pending) {
                        result.add(new SyncInfo(0, state.account, state.authority, state.active.startTime));
                    }
                }
            }
        }
        return result;
    }

    @Override
    public boolean isSyncActive(int userId, Account account, String authority) {
        synchronized (syncsByUser) {
            SyncState state = getState(userId, account, authority);
            return state.active != null && !state.pending;
        }
    }

    @Override
    public boolean isSyncPending(int userId, Account account, String authority) {
        synchronized (syncsByUser) {
            return getState(userId, account, authority).pending;
        }
    }

    @Override
    public void addStatusChangeListener(int userId, int mask, ISyncStatusObserver observer) {
        synchronized (statusObservers) {
            statusObservers.add(new ObserverEntry(userId, null, false, mask, null, observer));
        }
    }

    @Override
    public void removeStatusChangeListener(int userId, ISyncStatusObserver observer) {
        synchronized (statusObservers) {
            for (Iterator<ObserverEntry> it = statusObservers.iterator(); it.hasNext(); ) {
                if (it.next().statusObserver.asBinder() == observer.asBinder()) {
                    it.remove();
                }
            }
        }
    }

    @Override
    public String[] getSyncAdapterPackagesForAuthority(int userId, String authority) {
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, SyncAdapterInfo> adapter : getSyncAdapters(userId).entrySet()) {
            String packageName = adapter.getValue().serviceInfo.packageName;
            if (adapter.getKey().endsWith("/" + authority) && !result.contains(packageName)) {
                result.add(packageName);
            }
        }
        return result.toArray(new String[0]);
    }

    @Override
    public void setMasterSyncAutomatically(int userId, boolean sync) {
        synchronized (syncsByUser) {
            masterSyncOff.put(userId, !sync);
        }
        save();
        notifyStatus(userId, ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
    }

    @Override
    public boolean getMasterSyncAutomatically(int userId) {
        synchronized (syncsByUser) {
            return !masterSyncOff.get(userId);
        }
    }

    @Override
    public void registerContentObserver(Uri uri, boolean notifyForDescendants, IContentObserver observer, int userId) {
        synchronized (contentObservers) {
            contentObservers.add(new ObserverEntry(userId, uri, notifyForDescendants, 0, observer, null));
        }
    }

    @Override
    public void unregisterContentObserver(IContentObserver observer) {
        synchronized (contentObservers) {
            for (Iterator<ObserverEntry> it = contentObservers.iterator(); it.hasNext(); ) {
                if (it.next().contentObserver.asBinder() == observer.asBinder()) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Tells the user's observers of the uri, of its ancestors (those watching descendants) and of
     * its descendants. The caller's own observer is told only when selfNotify is set.
     */
    @Override
    public void notifyChange(Uri uri, IContentObserver observer, boolean selfNotify, int flags, int userId) {
        List<ObserverEntry> targets = new ArrayList<>();
        String changed = uri.toString();
        synchronized (contentObservers) {
            for (ObserverEntry entry : contentObservers) {
                String watched = entry.uri.toString();
                boolean self = observer != null && entry.contentObserver.asBinder() == observer.asBinder();
                if (entry.userId != userId || (self && !selfNotify)) {
                    continue;
                }
                if (watched.equals(changed) || isDescendant(watched, changed)
                        || (entry.notifyForDescendants && isDescendant(changed, watched))) {
                    targets.add(entry);
                }
            }
        }
        for (ObserverEntry entry : targets) {
            try {
                boolean self = observer != null && entry.contentObserver.asBinder() == observer.asBinder();
                entry.contentObserver.onChangeEtc(self, new Uri[]{uri}, flags, userId);
            } catch (RemoteException e) {
                unregisterContentObserver(entry.contentObserver);
            }
        }
    }

    private static boolean isDescendant(String child, String parent) {
        return child.startsWith(parent.endsWith("/") ? parent : parent + "/");
    }

    /**
     * One running sync: binds the adapter service, starts the sync on it and ends when the adapter
     * reports it finished or the sync is cancelled.
     */
    final class ActiveSync extends ISyncContext.Stub implements ServiceConnection {
        final int userId;
        final SyncState state;
        final ServiceInfo serviceInfo;
        final Bundle extras;
        long startTime;
        private ISyncAdapter adapter;
        private boolean bound;

        ActiveSync(int userId, SyncState state, ServiceInfo serviceInfo, Bundle extras) {
            this.userId = userId;
            this.state = state;
            this.serviceInfo = serviceInfo;
            this.extras = extras;
        }

        void bind() {
            Intent intent = new Intent(SYNC_ADAPTER_ACTION);
            intent.setClassName(serviceInfo.packageName, serviceInfo.name);
            bound = true;
            if (!activityManager.bindServiceAsUser(userId, serviceInfo, intent, this, Context.BIND_AUTO_CREATE)) {
                bound = false;
                finish();
            }
        }

        void cancel() {
            ISyncAdapter target = adapter;
            if (target != null) {
                try {
                    target.cancelSync(this);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            finish();
        }

        private void finish() {
            synchronized (syncsByUser) {
                if (state.active != this) {
                    return;
                }
                state.active = null;
                state.pending = false;
                if (bound) {
                    bound = false;
                    try {
                        activityManager.getContext().unbindService(this);
                    } catch (Exception ignored) {
                    }
                }
                adapter = null;
            }
            notifyStatus(userId, ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE | ContentResolver.SYNC_OBSERVER_TYPE_PENDING);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (syncsByUser) {
                if (state.active != this) {
                    return;
                }
                adapter = ISyncAdapter.Stub.asInterface(service);
                state.pending = false;
                startTime = System.currentTimeMillis();
            }
            notifyStatus(userId, ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE | ContentResolver.SYNC_OBSERVER_TYPE_PENDING);
            try {
                adapter.startSync(this, state.authority, state.account, extras);
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            finish();
        }

        @Override
        public void sendHeartbeat() {
        }

        @Override
        public void onFinished(SyncResult result) {
            finish();
        }
    }
}
