package com.melvabex.sandbox.s.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the name to binder registry (server ServiceManager).
 */
public interface IAltServiceManager extends IInterface {

    IBinder getService(String name) throws RemoteException;

    abstract class Stub extends Binder implements IAltServiceManager {
        private static final String DESCRIPTOR = "com.melvabex.sandbox.s.service.IAltServiceManager";

        static final int TRANSACTION_getService = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder of this process gives the local object, so calls skip parceling; any other
         * binder is wrapped in a Proxy. A null binder gives null.
         */
        public static IAltServiceManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAltServiceManager) {
                return (IAltServiceManager) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case reads the arguments in the order the Proxy method of the same name writes
         * them (Java evaluates call arguments left to right) and writes the result it reads.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < TRANSACTION_getService || code > TRANSACTION_getService) {
                if (code == INTERFACE_TRANSACTION) {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_getService: {
                    IBinder _result = getService(data.readString());
                    reply.writeNoException();
                    reply.writeStrongBinder(_result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static final class Proxy implements IAltServiceManager {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public IBinder getService(String name) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeString(name);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getService, _data);
                try {
                    return _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                }
            }
        }
    }
}
