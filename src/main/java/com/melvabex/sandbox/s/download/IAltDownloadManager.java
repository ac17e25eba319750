/*
 * Defines a Binder interface for a download service with four calls, along with the stub that
 * unpacks incoming transactions and the proxy that packs outgoing ones. asInterface returns the
 * local object when one is attached in this process and otherwise wraps the binder in the proxy.
 * Each proxy method writes the interface token and its arguments in a fixed order, transacts with
 * a numeric code, and reads the reply in the order onTransact wrote it. Nullable parcelables
 * travel as a 1 or 0 marker, followed by the object when present, and the auto-cancel call is
 * one-way with no reply.
 */
package com.melvabex.sandbox.s.download;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface IAltDownloadManager extends IInterface {

    void onMobileAppDownloadAutoCancel(String url) throws RemoteException;

    int getDownloadConfig(int pid, int flags, List<AltDownloadRequest> requestList) throws RemoteException;

    void enqueue(int pid, AltDownloadRequest request) throws RemoteException;

    Intent interceptDownloadComplete(int pid, Intent intent, ComponentName componentName) throws RemoteException;

    public static abstract class AltDownloadManagerStub extends Binder implements IAltDownloadManager {
        /**
         * Written as the interface token by every proxy call and checked by enforceInterface, so
         * both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.melvabex.sandbox.s.download.IAltDownloadManager";

        /**
         * The proxy sends these codes, while onTransact matches them with the literals 1 to 4, so
         * changing one here needs the same change there.
         */
        private static int TRANSACTION_getDownloadConfig = 1;

        private static int TRANSACTION_enqueue = 2;

        private static int TRANSACTION_interceptDownloadComplete = 3;

        private static int TRANSACTION_onMobileAppDownloadAutoCancel = 4;

        public AltDownloadManagerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. The local interface is returned only when it implements
         * IAltDownloadManager, which lets same-process calls skip parceling.
         */
        public static IAltDownloadManager asInterface(IBinder b) {
            if (b == null) {
                return null;
            }

            IInterface queryLocalInterface = b.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof IAltDownloadManager)) {
                return (IAltDownloadManager) queryLocalInterface;
            }

            return new AltDownloadManagerProxy(b);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Lets a remote side ask for the descriptor; no token check is done for this code.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    // The list starts empty and the implementation fills it; it is then written
                    // after the int result, and the proxy reads both in that order into the
                    // caller's list.
                    List<AltDownloadRequest> _arg2 = new ArrayList<AltDownloadRequest>();
                    int _result = getDownloadConfig(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeTypedList(_arg2);
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    AltDownloadRequest _arg1;
                    // A 0 marker means the proxy sent null, so no request is read from the parcel.
                    if (data.readInt() != 0) {
                        _arg1 = AltDownloadRequest.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    enqueue(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    Intent _arg1;
                    if (0 != data.readInt()) {
                        _arg1 = Intent.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    ComponentName _arg2;
                    if (0 != data.readInt()) {
                        _arg2 = ComponentName.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    Intent _result = interceptDownloadComplete(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    // The result uses the same marker scheme: 1 followed by the intent, or just 0
                    // for null.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // No reply is written, because the proxy sends this call one-way with no reply
                    // parcel.
                    onMobileAppDownloadAutoCancel(_arg0);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static final class AltDownloadManagerProxy implements IAltDownloadManager {

            private IBinder remote;

            AltDownloadManagerProxy(IBinder remote) {
                this.remote = remote;
            }

            private static String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            @Override
            public final void onMobileAppDownloadAutoCancel(String url) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(url);
                    // FLAG_ONEWAY returns without waiting, so exceptions thrown by the
                    // implementation never reach this caller.
                    remote.transact(TRANSACTION_onMobileAppDownloadAutoCancel, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public final int getDownloadConfig(int pid, int flags, List<AltDownloadRequest> requestList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pid);
                    _data.writeInt(flags);
                    remote.transact(TRANSACTION_getDownloadConfig, _data, _reply, 0);
                    // readException rethrows any exception the other side wrote, before any result
                    // is read.
                    _reply.readException();
                    _result = _reply.readInt();
                    // Entries are read into requestList, which the caller must supply as a
                    // non-null list.
                    _reply.readTypedList(requestList, AltDownloadRequest.CREATOR);
                } finally {
                    // Both parcels are recycled in finally, so they are released even when
                    // transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final void enqueue(int pid, AltDownloadRequest request) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pid);
                    if (request != null) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_enqueue, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final Intent interceptDownloadComplete(int pid, Intent param, ComponentName name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pid);
                    if (param != null) {
                        _data.writeInt(1);
                        param.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    if (name != null) {
                        _data.writeInt(1);
                        name.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    remote.transact(TRANSACTION_interceptDownloadComplete, _data, _reply, 0);
                    _reply.readException();
                    // The reply intent is built before finally recycles the reply parcel.
                    return _reply.readInt() != 0 ? Intent.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
