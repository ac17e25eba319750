/*
 * Binder interface in AIDL-generated form through which a caller obtains a bound service's
 * component and its service binder. BindServiceProxyStub is the receiving side: a subclass
 * implements the two getters, and onTransact turns transaction codes into calls to them. Proxy2 is
 * the calling side: it writes the interface token, transacts, and decodes the reply. asInterface
 * hands back the local object when the binder lives in this process, and otherwise wraps it in
 * Proxy2.
 */
package com.melvabex.sandbox.c.client;

import android.os.IBinder;
import android.os.IInterface;

public interface IBindServiceProxy extends IInterface {
    android.content.ComponentName getServiceComponent() throws android.os.RemoteException;

    android.os.IBinder getServiceInterface() throws android.os.RemoteException;

    public static abstract class BindServiceProxyStub extends android.os.Binder implements IBindServiceProxy {
        /**
         * Both sides must use the same string, because enforceInterface rejects a parcel whose
         * token differs.
         */
        private static final java.lang.String DESCRIPTOR = "com.melvabex.sandbox.c.client.IBindServiceProxy";
        /**
         * Code 1 equals IBinder.FIRST_CALL_TRANSACTION. Both codes must match between the stub and
         * the proxy.
         */
        private static final int TRANSACTION_getServiceComponent = 1;
        private static final int TRANSACTION_getServiceInterface = 2;

        public BindServiceProxyStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IBindServiceProxy asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IBindServiceProxy))) {
                return ((IBindServiceProxy) iin);
            }
            return new Proxy2(obj);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case TRANSACTION_getServiceComponent: {
                    data.enforceInterface(DESCRIPTOR);
                    android.content.ComponentName _result = this.getServiceComponent();
                    reply.writeNoException();
                    // A nullable parcelable is written as a 1 or 0 presence flag followed by its
                    // data, and Proxy2.getServiceComponent reads the same flag.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getServiceInterface: {
                    data.enforceInterface(DESCRIPTOR);
                    android.os.IBinder _result = this.getServiceInterface();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result);
                    return true;
                }
                // Answers descriptor queries without checking an interface token.
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        static final class Proxy2 implements IBindServiceProxy {
            private android.os.IBinder remote;

            Proxy2(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final android.os.IBinder asBinder() {
                return remote;
            }

            private static java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public final android.content.ComponentName getServiceComponent() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                android.content.ComponentName _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a blocking call that waits for the stub's reply.
                    remote.transact(TRANSACTION_getServiceComponent, _data, _reply, 0);
                    // Rethrows any exception the stub wrote into the reply before any result data
                    // is read.
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = android.content.ComponentName.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    // The parcels return to the pool in finally, even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }


            @Override
            public final android.os.IBinder getServiceInterface() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                android.os.IBinder _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getServiceInterface, _data, _reply, 0);
                    _reply.readException();
                    // Yields null when the stub returned a null binder, since writeStrongBinder
                    // accepts null.
                    _result = _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }
    }
}
