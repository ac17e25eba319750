package com.android.internal.location;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.WorkSource;

/**
 * Stand-in for the hidden ILocationProvider binder contract of older Android (absent from SDK 35).
 */
public interface ILocationProvider extends IInterface {
    void setRequest(ProviderRequest request, WorkSource ws) throws RemoteException;

    int getStatus(Bundle extras) throws RemoteException;

    long getStatusUpdateTime() throws RemoteException;

    boolean sendExtraCommand(String command, Bundle extras) throws RemoteException;

    abstract class Stub {
        public static final String DESCRIPTOR = "com.android.internal.location.ILocationProvider";
        static final int TRANSACTION_setRequest = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getStatus = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getStatusUpdateTime = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_sendExtraCommand = IBinder.FIRST_CALL_TRANSACTION + 6;

        public static ILocationProvider asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ILocationProvider) {
                return (ILocationProvider) local;
            }
            return new Proxy(binder);
        }

        private static final class Proxy implements ILocationProvider {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setRequest(ProviderRequest request, WorkSource ws) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (request != null) {
                        data.writeInt(1);
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (ws != null) {
                        data.writeInt(1);
                        ws.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_setRequest, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public int getStatus(Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getStatus, data, reply, 0);
                    reply.readException();
                    int status = reply.readInt();
                    if (reply.readInt() != 0) {
                        extras.readFromParcel(reply);
                    }
                    return status;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getStatusUpdateTime() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getStatusUpdateTime, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean sendExtraCommand(String command, Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(command);
                    if (extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_sendExtraCommand, data, reply, 0);
                    reply.readException();
                    boolean result = reply.readInt() != 0;
                    if (reply.readInt() != 0 && extras != null) {
                        extras.readFromParcel(reply);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
