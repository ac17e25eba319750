package com.melvabex.sandbox.s.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The parcel handling every hand-written binder Proxy of the sandbox shares.
 */
public final class BinderCall {

    private BinderCall() {
    }

    /**
     * A data parcel that already carries the interface token the Stub enforces.
     */
    public static Parcel obtain(String descriptor) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * Sends a two-way call and recycles data. The reply is returned past its exception header
     * (an exception the server recorded is rethrown here); the caller reads the result from it and
     * recycles it.
     */
    public static Parcel transact(IBinder remote, int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }
}
