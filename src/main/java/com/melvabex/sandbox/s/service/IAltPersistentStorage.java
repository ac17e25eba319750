package com.melvabex.sandbox.s.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the emulated persistent data block (server AltPersistentStorage).
 */
public interface IAltPersistentStorage extends IInterface {

    int getDataBlockSize() throws RemoteException;

    long getMaximumDataBlockSize() throws RemoteException;

    boolean getOemUnlockEnabled() throws RemoteException;

    byte[] read() throws RemoteException;

    void setOemUnlockEnabled(boolean enabled) throws RemoteException;

    void wipe() throws RemoteException;

    int write(byte[] data) throws RemoteException;

    abstract class PersistentStorageStub extends Binder implements IAltPersistentStorage {
        private static final String DESCRIPTOR = "com.melvabex.sandbox.s.service.IAltPersistentStorage";

        static final int TRANSACTION_getDataBlockSize = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getMaximumDataBlockSize = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getOemUnlockEnabled = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_read = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setOemUnlockEnabled = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_wipe = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_write = IBinder.FIRST_CALL_TRANSACTION + 6;

        public PersistentStorageStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder of this process gives the local object, so calls skip parceling; any other
         * binder is wrapped in a Proxy. A null binder gives null.
         */
        public static IAltPersistentStorage asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAltPersistentStorage) {
                return (IAltPersistentStorage) local;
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
            if (code < TRANSACTION_getDataBlockSize || code > TRANSACTION_write) {
                if (code == INTERFACE_TRANSACTION) {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_getDataBlockSize: {
                    int _result = getDataBlockSize();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getMaximumDataBlockSize: {
                    long _result = getMaximumDataBlockSize();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_getOemUnlockEnabled: {
                    boolean _result = getOemUnlockEnabled();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_read: {
                    byte[] _result = read();
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_setOemUnlockEnabled: {
                    setOemUnlockEnabled(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_wipe: {
                    wipe();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_write: {
                    int _result = write(data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static final class Proxy implements IAltPersistentStorage {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int getDataBlockSize() throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getDataBlockSize, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public long getMaximumDataBlockSize() throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getMaximumDataBlockSize, _data);
                try {
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public boolean getOemUnlockEnabled() throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getOemUnlockEnabled, _data);
                try {
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public byte[] read() throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_read, _data);
                try {
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public void setOemUnlockEnabled(boolean enabled) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(enabled ? 1 : 0);
                BinderCall.transact(remote, TRANSACTION_setOemUnlockEnabled, _data).recycle();
            }

            @Override
            public void wipe() throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                BinderCall.transact(remote, TRANSACTION_wipe, _data).recycle();
            }

            @Override
            public int write(byte[] data) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeByteArray(data);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_write, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }
        }
    }
}
