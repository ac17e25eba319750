/*
 * Defines a Binder IPC contract for sync and content-observer calls, together with the two halves
 * that move those calls between processes. A caller gets an IAltContentService through
 * Stub.asInterface. In the same process it receives the implementing Stub itself. Otherwise it
 * receives a Proxy that writes the arguments into a Parcel, sends it to the remote binder under a
 * numbered transaction code and reads the reply. On the receiving side, Stub.onTransact matches
 * the code, reads the arguments back in the order the Proxy wrote them, calls the abstract method
 * an implementer supplies, and writes a no-exception header followed by any result. Proxy and
 * onTransact share only the descriptor string and the transaction codes, so both sides must change
 * together whenever a method's parameters or their order change.
 */
package com.melvabex.sandbox.s.acc;

import android.accounts.Account;
import android.content.ISyncStatusObserver;
import android.content.PeriodicSync;
import android.content.SyncRequest;
import android.database.IContentObserver;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Every method declares RemoteException because the Proxy implementation forwards it over a binder
 * call that can fail, while a local Stub subclass implements the same methods as direct Java
 * calls.
 */
public interface IAltContentService extends IInterface {

    /**
     * Account and extras may be null; on the wire each is preceded by a 0/1 presence flag so the
     * receiver can rebuild the null, while authority is written as a string that may itself be
     * null.
     */
    void requestSync(int userId, Account account, String authority, Bundle extras) throws RemoteException;

    /**
     * Carried under code 0x4 even though it is declared before sync and cancelSync; a method's
     * identity on the wire comes from its TRANSACTION_ constant, not from declaration order.
     */
    void cancelRequest(int userId, SyncRequest request) throws RemoteException;

    void sync(int userId, SyncRequest request) throws RemoteException;

    void cancelSync(int userId, Account account, String authority) throws RemoteException;

    /**
     * The boolean result crosses the binder as an int, 1 for true and 0 for false, and the Proxy
     * treats any nonzero int as true.
     */
    boolean getSyncAutomatically(int userId, Account account, String authority) throws RemoteException;

    void setSyncAutomatically(int userId, Account account, String authority, boolean sync) throws RemoteException;

    /**
     * The stub writes the list with writeTypedList and the Proxy rebuilds it with
     * PeriodicSync.CREATOR, so a null list from the implementer arrives as null rather than empty.
     */
    List<PeriodicSync> getPeriodicSyncs(int userId, Account account, String authority) throws RemoteException;

    /**
     * period is sent as a long after the extras, so it keeps its full 64-bit range; neither side
     * checks its bounds.
     */
    void addPeriodicSync(int userId, Account account, String authority, Bundle extras, long period) throws RemoteException;

    void removePeriodicSync(int userId, Account account, String authority, Bundle extras) throws RemoteException;

    /**
     * The int returned by the implementer is passed through unchanged; the transport never
     * interprets its value.
     */
    int getIsSyncable(int userId, Account account, String authority) throws RemoteException;

    void setIsSyncable(int userId, Account account, String authority, int syncable) throws RemoteException;

    /**
     * Declared as a raw List; the stub sends it with writeList and the Proxy reads it with
     * readArrayList, so its elements must be types Parcel can write, such as Parcelables or
     * strings.
     */
    List getCurrentSyncs(int userId) throws RemoteException;

    boolean isSyncActive(int userId, Account account, String authority) throws RemoteException;

    boolean isSyncPending(int userId, Account account, String authority) throws RemoteException;

    /**
     * The observer travels as a strong binder reference, so the receiving process gets a handle to
     * the caller's object rather than a copy; mask is passed as a plain int.
     */
    void addStatusChangeListener(int userId, int mask, ISyncStatusObserver observer) throws RemoteException;

    void removeStatusChangeListener(int userId, ISyncStatusObserver observer) throws RemoteException;

    /**
     * The array may be null or empty; writeStringArray and createStringArray preserve both cases.
     */
    String[] getSyncAdapterPackagesForAuthority(int userId, String authority) throws RemoteException;

    void setMasterSyncAutomatically(int userId, boolean sync) throws RemoteException;

    boolean getMasterSyncAutomatically(int userId) throws RemoteException;

    /**
     * Takes no user id, unlike every other method here; only the observer binder is sent.
     */
    void unregisterContentObserver(IContentObserver observer) throws RemoteException;

    /**
     * userId comes last in both the signature and the Parcel, unlike the sync methods, which write
     * it first.
     */
    void registerContentObserver(Uri uri, boolean notifyForDescendants, IContentObserver observer, int userId) throws RemoteException;

    /**
     * flags is sent as a raw int after selfNotify, and the transport does not inspect it.
     */
    void notifyChange(Uri uri, IContentObserver observer, boolean selfNotify, int flags, int userId) throws RemoteException;

    /**
     * Receiving side of the contract: an implementer subclasses Stub, supplies the interface
     * methods and hands the instance out as an IBinder, and the binder runtime then calls
     * onTransact for each incoming call.
     */
    abstract class Stub extends Binder implements IAltContentService {
        /**
         * Written as the interface token by every Proxy call, checked by enforceInterface in
         * onTransact, and used as the key attachInterface registers; both ends must use the
         * identical string or calls are rejected.
         */
        private static final String DESCRIPTOR = "com.melvabex.sandbox.s.acc.IAltContentService";
        /**
         * Each code identifies one method on the wire and must match between Proxy and onTransact.
         * The 22 codes run from 0x1 to 0x16, one per interface method, starting at
         * IBinder.FIRST_CALL_TRANSACTION. Adding a method needs a new unused code here and a
         * matching case in onTransact.
         */
        private static final int TRANSACTION_cancelRequest = 0x4;
        private static final int TRANSACTION_sync = 0x2;
        private static final int TRANSACTION_cancelSync = 0x3;
        private static final int TRANSACTION_getSyncAutomatically = 0x5;
        private static final int TRANSACTION_setSyncAutomatically = 0x6;
        private static final int TRANSACTION_getPeriodicSyncs = 0x7;
        private static final int TRANSACTION_addPeriodicSync = 0x8;
        private static final int TRANSACTION_removePeriodicSync = 0x9;
        private static final int TRANSACTION_getIsSyncable = 0xa;
        private static final int TRANSACTION_setIsSyncable = 0xb;
        private static final int TRANSACTION_getCurrentSyncs = 0xc;
        private static final int TRANSACTION_isSyncActive = 0xd;
        private static final int TRANSACTION_isSyncPending = 0xe;
        private static final int TRANSACTION_addStatusChangeListener = 0xf;
        private static final int TRANSACTION_removeStatusChangeListener = 0x10;
        private static final int TRANSACTION_getSyncAdapterPackagesForAuthority = 0x11;
        private static final int TRANSACTION_setMasterSyncAutomatically = 0x12;
        private static final int TRANSACTION_getMasterSyncAutomatically = 0x13;
        private static final int TRANSACTION_unregisterContentObserver = 0x14;
        private static final int TRANSACTION_registerContentObserver = 0x15;
        private static final int TRANSACTION_notifyChange = 0x16;
        /**
         * The onTransact case for this method is written as the literal 0x1, so changing this
         * value alone would leave the two ends out of step.
         */
        private static final int TRANSACTION_requestSync = 0x1;

        /**
         * attachInterface records this object under DESCRIPTOR, which is what lets
         * queryLocalInterface in asInterface find it when the caller lives in the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. If the binder's local interface is an
         * IAltContentService, that object is returned and calls run directly with no Parcel. Any
         * other binder, including one from another process, is wrapped in a new Proxy, so each
         * such call allocates a fresh Proxy.
         */
        public static IAltContentService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface local = binder.queryLocalInterface(DESCRIPTOR);
                // The instanceof test covers a local object registered under the same descriptor
                // that does not implement this interface; such an object is treated like a remote
                // one and wrapped.
                return (local == null || !(local instanceof IAltContentService)) ? new Stub.Proxy(binder) : (IAltContentService) local;
            }
        }

        /**
         * A Stub is its own binder, so passing it to another process sends this object.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case must read fields in the same order and with the same types the matching Proxy
         * method wrote them, or the following fields are misread. Exceptions thrown by the
         * implementation propagate out of this method, so writeNoException is reached only after a
         * call returns normally.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 0x1: {
                    // Reads the token written by writeInterfaceToken and throws a
                    // SecurityException if it is not DESCRIPTOR, so a Parcel built for another
                    // interface is rejected before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    Account account;
                    // A nonzero flag means an Account follows and is rebuilt with its CREATOR;
                    // zero means null, and nothing else was written for it. Example: a Proxy call
                    // with a null account and non-null extras writes token, userId, 0, authority,
                    // 1, then the Bundle, and this case reads them back in that order.
                    if (data.readInt() != 0) {
                        account = Account.CREATOR.createFromParcel(data);
                    } else {
                        account = null;
                    }

                    String authority = data.readString();
                    Bundle extras;
                    if (data.readInt() != 0) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        extras = null;
                    }

                    this.requestSync(userId, account, authority, extras);
                    // The no-exception header must come before any result so that the Proxy's
                    // readException finds it first; void methods write nothing after it.
                    reply.writeNoException();
                    return true;
                }
                // sync and cancelRequest share one layout (userId, a presence flag, then the
                // SyncRequest), so only the transaction code distinguishes them.
                case TRANSACTION_sync: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    SyncRequest request;
                    if (data.readInt() != 0) {
                        request = SyncRequest.CREATOR.createFromParcel(data);
                    } else {
                        request = null;
                    }

                    this.sync(userId, request);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelSync: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    Account account;
                    if (data.readInt() != 0) {
                        account = Account.CREATOR.createFromParcel(data);
                    } else {
                        account = null;
                    }

                    // authority is the last field here; cancelSync sends no extras flag, unlike
                    // requestSync.
                    String authority = data.readString();
                    this.cancelSync(userId, account, authority);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    SyncRequest request;
                    if (data.readInt() != 0) {
                        request = SyncRequest.CREATOR.createFromParcel(data);
                    } else {
                        request = null;
                    }

                    this.cancelRequest(userId, request);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getSyncAutomatically: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    Account account;
                    if (data.readInt() != 0) {
                        account = Account.CREATOR.createFromParcel(data);
                    } else {
                        account = null;
                    }

                    String authority = data.readString();
                    boolean result = this.getSyncAutomatically(userId, account, authority);
                    reply.writeNoException();
                    // Booleans are encoded as 1 or 0 after the header, and the Proxy reads them
                    // back with a nonzero test.
                    reply.writeInt(result ? 0x1 : 0x0);
                    return true;
                }
                case TRANSACTION_setSyncAutomatically: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    Account account;
                    if (data.readInt() != 0) {
                        account = Account.CREATOR.createFromParcel(data);
                    } else {
                        account = null;
                    }

                    String authority = data.readString();
                    // Any nonzero int decodes as true, which matches the 1 or 0 the Proxy writes.
                    boolean sync = data.readInt() != 0;
                    this.setSyncAutomatically(userId, account, authority, sync);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPeriodicSyncs: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    Account account;
                    if (data.readInt() != 0) {
                        account = Account.CREATOR.createFromParcel(data);
                    } else {
                        account = null;
                    }

                    String authority = data.readString();
                    List periodicSyncs = this.getPeriodicSyncs(userId, account, authority);
                    reply.writeNoException();
                    // writeTypedList writes a count and then each element, or -1 for a null list,
                    // which the Proxy's createTypedArrayList turns back into null.
                    reply.writeTypedList(periodicSyncs);
                    return true;
                }
                case TRANSACTION_addPeriodicSync: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    Account account;
                    if (data.readInt() != 0) {
                        account = Account.CREATOR.createFromParcel(data);
                    } else {
                        account = null;
                    }

                    String authority = data.readString();
                    Bundle extras;
                    if (data.readInt() != 0) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        extras = null;
                    }

                    // The period is read with readLong after the optional extras, the same slot
                    // where Proxy.addPeriodicSync writes it.
                    long period = data.readLong();
                    this.addPeriodicSync(userId, account, authority, extras, period);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removePeriodicSync: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    Account account;
                    if (data.readInt() != 0) {
                        account = Account.CREATOR.createFromParcel(data);
                    } else {
                        account = null;
                    }

                    String authority = data.readString();
                    Bundle extras;
                    if (data.readInt() != 0) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        extras = null;
                    }

                    // Reads the same prefix as addPeriodicSync but no period, because
                    // Proxy.removePeriodicSync stops after the extras.
                    this.removePeriodicSync(userId, account, authority, extras);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getIsSyncable: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    Account account;
                    if (data.readInt() != 0) {
                        account = Account.CREATOR.createFromParcel(data);
                    } else {
                        account = null;
                    }

                    String authority = data.readString();
                    int syncable = this.getIsSyncable(userId, account, authority);
                    reply.writeNoException();
                    // The syncable int is copied to the reply unchanged, and the Proxy returns it
                    // as read.
                    reply.writeInt(syncable);
                    return true;
                }
                case TRANSACTION_setIsSyncable: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    Account account;
                    if (data.readInt() != 0) {
                        account = Account.CREATOR.createFromParcel(data);
                    } else {
                        account = null;
                    }

                    String authority = data.readString();
                    // syncable is read after authority because it is the last field
                    // Proxy.setIsSyncable writes.
                    int syncable = data.readInt();
                    this.setIsSyncable(userId, account, authority, syncable);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCurrentSyncs: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    List currentSyncs = this.getCurrentSyncs(userId);
                    reply.writeNoException();
                    // writeList writes a count and then each element tagged with its type, which
                    // Proxy's readArrayList needs to rebuild them; a null list is written as -1.
                    reply.writeList(currentSyncs);
                    return true;
                }
                case TRANSACTION_isSyncActive: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    Account account;
                    if (data.readInt() != 0) {
                        account = Account.CREATOR.createFromParcel(data);
                    } else {
                        account = null;
                    }

                    String authority = data.readString();
                    boolean active = this.isSyncActive(userId, account, authority);
                    reply.writeNoException();
                    reply.writeInt(active ? 0x1 : 0x0);
                    return true;
                }
                case TRANSACTION_isSyncPending: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    Account account;
                    if (data.readInt() != 0) {
                        account = Account.CREATOR.createFromParcel(data);
                    } else {
                        account = null;
                    }

                    String authority = data.readString();
                    boolean pending = this.isSyncPending(userId, account, authority);
                    reply.writeNoException();
                    reply.writeInt(pending ? 0x1 : 0x0);
                    return true;
                }
                case TRANSACTION_addStatusChangeListener: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    // mask is read before the observer because the Proxy writes it before the
                    // binder.
                    int mask = data.readInt();
                    // readStrongBinder yields the observer binder the Proxy sent, or null if it
                    // sent null, and the framework stub's asInterface turns it into an
                    // ISyncStatusObserver the implementation can call.
                    ISyncStatusObserver observer = ISyncStatusObserver.Stub.asInterface(data.readStrongBinder());
                    this.addStatusChangeListener(userId, mask, observer);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeStatusChangeListener: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    // Only userId and the observer are read; removal carries no mask.
                    ISyncStatusObserver observer = ISyncStatusObserver.Stub.asInterface(data.readStrongBinder());
                    this.removeStatusChangeListener(userId, observer);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getSyncAdapterPackagesForAuthority: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    String authority = data.readString();
                    String[] packages = this.getSyncAdapterPackagesForAuthority(userId, authority);
                    reply.writeNoException();
                    // writeStringArray writes the length and then each string, or -1 for a null
                    // array, which the Proxy's createStringArray reverses.
                    reply.writeStringArray(packages);
                    return true;
                }
                case TRANSACTION_setMasterSyncAutomatically: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    // The flag follows userId as an int, and any nonzero value decodes as true.
                    boolean sync = data.readInt() != 0;
                    this.setMasterSyncAutomatically(userId, sync);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getMasterSyncAutomatically: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    boolean result = this.getMasterSyncAutomatically(userId);
                    reply.writeNoException();
                    reply.writeInt(result ? 0x1 : 0x0);
                    return true;
                }
                case TRANSACTION_unregisterContentObserver: {
                    data.enforceInterface(DESCRIPTOR);
                    // No user id precedes the observer here, so this is the only case whose first
                    // field after the token is a binder.
                    IContentObserver observer = IContentObserver.Stub.asInterface(data.readStrongBinder());
                    this.unregisterContentObserver(observer);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerContentObserver: {
                    data.enforceInterface(DESCRIPTOR);
                    Uri uri;
                    if (data.readInt() != 0) {
                        // The Uri presence flag is the first field because this call has no
                        // leading userId.
                        uri = Uri.CREATOR.createFromParcel(data);
                    } else {
                        uri = null;
                    }

                    boolean notifyForDescendants = data.readInt() != 0;
                    IContentObserver observer = IContentObserver.Stub.asInterface(data.readStrongBinder());
                    // userId is read last, after the observer, matching the order
                    // Proxy.registerContentObserver writes.
                    int userId = data.readInt();
                    this.registerContentObserver(uri, notifyForDescendants, observer, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyChange: {
                    data.enforceInterface(DESCRIPTOR);
                    Uri uri;
                    if (data.readInt() != 0) {
                        uri = Uri.CREATOR.createFromParcel(data);
                    } else {
                        uri = null;
                    }

                    // The observer binder sits between the Uri and selfNotify here, whereas
                    // registerContentObserver reads notifyForDescendants before its observer.
                    IContentObserver observer = IContentObserver.Stub.asInterface(data.readStrongBinder());
                    boolean selfNotify = data.readInt() != 0;
                    // Read into changeFlags, which is separate from onTransact's own flags
                    // parameter; that parameter holds the binder call flags, not this argument.
                    int changeFlags = data.readInt();
                    int userId = data.readInt();
                    this.notifyChange(uri, observer, selfNotify, changeFlags, userId);
                    reply.writeNoException();
                    return true;
                }
                // INTERFACE_TRANSACTION is the framework's descriptor query, answered without
                // enforceInterface because the caller is asking which interface this binder
                // implements.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }

            // Codes not handled above go to Binder's default handling, which returns false for
            // codes it does not know, so the caller's transact reports failure.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side used for binders that are not local IAltContentService objects. Each method
         * builds a request Parcel, makes a blocking two-way transact on mRemote and decodes the
         * reply; the class holds no state beyond mRemote.
         */
        static final class Proxy
                implements IAltContentService {
            /**
             * The binder passed to asInterface. Every call transacts on it and asBinder returns
             * it, so re-sending a Proxy passes along the original remote binder rather than the
             * Proxy.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            private static String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public final IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Writes the token, userId, an Account presence flag and Account, authority, then an
             * extras presence flag and Bundle: the exact order the 0x1 case in onTransact reads.
             */
            @Override
            public final void requestSync(int userId, Account account, String authority, Bundle extras) throws RemoteException {
                // Both Parcels come from Parcel's pool and are returned in the finally block, even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    if (account != null) {
                        data.writeInt(0x1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0x0);
                    }

                    data.writeString(authority);
                    if (extras != null) {
                        data.writeInt(0x1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0x0);
                    }

                    // Flag 0 makes this a two-way call, so the thread blocks until the remote
                    // onTransact returns and reply is filled.
                    this.mRemote.transact(Stub.TRANSACTION_requestSync, data, reply, 0);
                    // readException consumes the header written by writeNoException and rethrows
                    // an exception if the remote side wrote one instead, so results are read only
                    // after it returns.
                    reply.readException();
                } finally {
                    // Recycled in finally so that a RemoteException from transact does not leak
                    // pooled Parcels; neither Parcel is touched after this.
                    reply.recycle();
                    data.recycle();
                }

            }

            /**
             * Sends userId and then the optional SyncRequest behind a presence flag under
             * TRANSACTION_sync (0x2).
             */
            @Override
            public final void sync(int userId, SyncRequest request) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    if (request != null) {
                        data.writeInt(0x1);
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0x0);
                    }

                    this.mRemote.transact(Stub.TRANSACTION_sync, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public final void cancelSync(int userId, Account account, String authority) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    if (account != null) {
                        data.writeInt(0x1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0x0);
                    }

                    data.writeString(authority);
                    this.mRemote.transact(Stub.TRANSACTION_cancelSync, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            /**
             * Same encoding as sync but under code 0x4; the transaction code alone tells the
             * receiver which method to call.
             */
            @Override
            public final void cancelRequest(int userId, SyncRequest request) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    if (request != null) {
                        data.writeInt(0x1);
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0x0);
                    }

                    this.mRemote.transact(Stub.TRANSACTION_cancelRequest, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            /**
             * Returns true when the reply int is nonzero; the stub writes 1 or 0.
             */
            @Override
            public final boolean getSyncAutomatically(int userId, Account account, String authority) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    if (account != null) {
                        data.writeInt(0x1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0x0);
                    }

                    data.writeString(authority);
                    this.mRemote.transact(TRANSACTION_getSyncAutomatically, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0x0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public final void setSyncAutomatically(int userId, Account account, String authority, boolean sync) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    if (account != null) {
                        data.writeInt(0x1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0x0);
                    }

                    data.writeString(authority);
                    // The boolean goes in the last position, after authority, as 1 or 0.
                    data.writeInt(sync ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_setSyncAutomatically, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            /**
             * The list is rebuilt with PeriodicSync.CREATOR as a new ArrayList, or comes back null
             * if the stub wrote -1 for a null list.
             */
            @Override
            public final List<PeriodicSync> getPeriodicSyncs(int userId, Account account, String authority) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                List<PeriodicSync> periodicSyncs;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    if (account != null) {
                        data.writeInt(0x1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0x0);
                    }

                    data.writeString(authority);
                    this.mRemote.transact(TRANSACTION_getPeriodicSyncs, data, reply, 0);
                    reply.readException();
                    periodicSyncs = reply.createTypedArrayList(PeriodicSync.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return periodicSyncs;
            }

            /**
             * period goes last as a 64-bit long after the extras flag and Bundle, and onTransact
             * reads it with readLong in the same slot.
             */
            @Override
            public final void addPeriodicSync(int userId, Account account, String authority, Bundle extras, long period) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    if (account != null) {
                        data.writeInt(0x1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0x0);
                    }

                    data.writeString(authority);
                    if (extras != null) {
                        data.writeInt(0x1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0x0);
                    }

                    data.writeLong(period);
                    this.mRemote.transact(TRANSACTION_addPeriodicSync, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            /**
             * Same layout as addPeriodicSync without the trailing period.
             */
            @Override
            public final void removePeriodicSync(int userId, Account account, String authority, Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    if (account != null) {
                        data.writeInt(0x1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0x0);
                    }

                    data.writeString(authority);
                    if (extras != null) {
                        data.writeInt(0x1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0x0);
                    }

                    this.mRemote.transact(TRANSACTION_removePeriodicSync, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the int exactly as the remote implementation produced it.
             */
            @Override
            public final int getIsSyncable(int userId, Account account, String authority) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int syncable;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    if (account != null) {
                        data.writeInt(0x1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0x0);
                    }

                    data.writeString(authority);
                    this.mRemote.transact(TRANSACTION_getIsSyncable, data, reply, 0);
                    reply.readException();
                    syncable = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return syncable;
            }

            /**
             * Appends syncable after authority as a plain int; neither side checks its range.
             */
            @Override
            public final void setIsSyncable(int userId, Account account, String authority, int syncable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    if (account != null) {
                        data.writeInt(0x1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0x0);
                    }

                    data.writeString(authority);
                    data.writeInt(syncable);
                    this.mRemote.transact(TRANSACTION_setIsSyncable, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            /**
             * Reads the list with the Proxy's class loader, which Parcel uses to instantiate any
             * Parcelable elements; a class not visible to that loader makes readArrayList fail.
             */
            @Override
            public final List getCurrentSyncs(int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                List currentSyncs;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    this.mRemote.transact(TRANSACTION_getCurrentSyncs, data, reply, 0);
                    reply.readException();
                    currentSyncs = reply.readArrayList(this.getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return currentSyncs;
            }

            @Override
            public final boolean isSyncActive(int userId, Account account, String authority) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean active;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    if (account != null) {
                        data.writeInt(0x1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0x0);
                    }

                    data.writeString(authority);
                    this.mRemote.transact(TRANSACTION_isSyncActive, data, reply, 0);
                    reply.readException();
                    active = reply.readInt() != 0x0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return active;
            }

            @Override
            public final boolean isSyncPending(int userId, Account account, String authority) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean pending;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    if (account != null) {
                        data.writeInt(0x1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0x0);
                    }

                    data.writeString(authority);
                    this.mRemote.transact(TRANSACTION_isSyncPending, data, reply, 0);
                    reply.readException();
                    pending = reply.readInt() != 0x0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return pending;
            }

            /**
             * A null observer is sent as a null binder; otherwise its binder is sent, so the
             * receiving process holds a live reference to the caller's object for as long as it
             * keeps the observer.
             */
            @Override
            public final void addStatusChangeListener(int userId, int mask, ISyncStatusObserver observer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    data.writeInt(mask);
                    data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_addStatusChangeListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            /**
             * Only userId and the observer binder are written, so the receiver has no other key by
             * which to find the listener to remove.
             */
            @Override
            public final void removeStatusChangeListener(int userId, ISyncStatusObserver observer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_removeStatusChangeListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            /**
             * Returns a new array from createStringArray, or null when the stub sent a null array.
             */
            @Override
            public final String[] getSyncAdapterPackagesForAuthority(int userId, String authority) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String[] packages;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    data.writeString(authority);
                    this.mRemote.transact(TRANSACTION_getSyncAdapterPackagesForAuthority, data, reply, 0);
                    reply.readException();
                    packages = reply.createStringArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return packages;
            }

            /**
             * The flag is sent as 1 or 0 right after userId.
             */
            @Override
            public final void setMasterSyncAutomatically(int userId, boolean sync) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    data.writeInt(sync ? 0x1 : 0x0);
                    this.mRemote.transact(TRANSACTION_setMasterSyncAutomatically, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            /**
             * Reads a single int after the exception header and treats any nonzero value as true.
             */
            @Override
            public final boolean getMasterSyncAutomatically(int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(userId);
                    this.mRemote.transact(TRANSACTION_getMasterSyncAutomatically, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0x0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            /**
             * Only the observer binder follows the token, since this call carries no user id.
             */
            @Override
            public final void unregisterContentObserver(IContentObserver observer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_unregisterContentObserver, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            /**
             * Writes the Uri flag and Uri, notifyForDescendants as 1 or 0, the observer binder,
             * and userId last.
             */
            @Override
            public final void registerContentObserver(Uri uri, boolean notifyForDescendants, IContentObserver observer, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (uri != null) {
                        data.writeInt(0x1);
                        uri.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0x0);
                    }

                    data.writeInt(notifyForDescendants ? 0x1 : 0x0);
                    data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    data.writeInt(userId);
                    this.mRemote.transact(TRANSACTION_registerContentObserver, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            /**
             * Writes the Uri flag and Uri, the observer binder, selfNotify, flags and userId, the
             * order the TRANSACTION_notifyChange case reads them.
             */
            @Override
            public final void notifyChange(Uri uri, IContentObserver observer, boolean selfNotify, int flags, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (uri != null) {
                        data.writeInt(0x1);
                        uri.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0x0);
                    }

                    data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    data.writeInt(selfNotify ? 0x1 : 0x0);
                    data.writeInt(flags);
                    data.writeInt(userId);
                    this.mRemote.transact(TRANSACTION_notifyChange, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }
    }
}
