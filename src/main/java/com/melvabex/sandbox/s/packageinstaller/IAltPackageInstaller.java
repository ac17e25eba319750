package com.melvabex.sandbox.s.packageinstaller;

import android.content.IntentSender;
import android.content.pm.IPackageInstallerCallback;
import android.content.pm.IPackageInstallerSession;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.melvabex.sandbox.s.service.AltParceledListSlice;
import com.melvabex.sandbox.s.service.BinderCall;

/**
 * Binder contract of the sandbox package installer (server PackageInstallerService).
 */
public interface IAltPackageInstaller extends IInterface {

    void abandonSession(int sessionId, int userId, String installerPackage) throws RemoteException;

    int createSession(AltSessionParams params, String installerPackage, int userId, String callingPackage) throws RemoteException;

    AltParceledListSlice getAllSessions(int userId) throws RemoteException;

    AltParceledListSlice getMySessions(int userId, String installerPackage) throws RemoteException;

    AltSessionInfo getSessionInfo(int sessionId) throws RemoteException;

    IPackageInstallerSession openSession(int sessionId, int userId, String installerPackage) throws RemoteException;

    void registerCallback(IPackageInstallerCallback callback, int userId, String installerPackage) throws RemoteException;

    void setPermissionsResult(int sessionId, boolean accepted) throws RemoteException;

    void uninstall(String packageName, IntentSender intentSender, int userId) throws RemoteException;

    void unregisterCallback(IPackageInstallerCallback callback) throws RemoteException;

    void updateSessionAppIcon(int sessionId, Bitmap appIcon, int userId, String installerPackage) throws RemoteException;

    void updateSessionAppLabel(int sessionId, String appLabel, int userId, String installerPackage) throws RemoteException;

    abstract class Stub extends Binder implements IAltPackageInstaller {
        private static final String DESCRIPTOR = "com.melvabex.sandbox.s.packageinstaller.IAltPackageInstaller";

        static final int TRANSACTION_abandonSession = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_createSession = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getAllSessions = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getMySessions = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getSessionInfo = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_openSession = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setPermissionsResult = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_uninstall = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_updateSessionAppIcon = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_updateSessionAppLabel = IBinder.FIRST_CALL_TRANSACTION + 11;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder of this process gives the local object, so calls skip parceling; any other
         * binder is wrapped in a Proxy. A null binder gives null.
         */
        public static IAltPackageInstaller asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAltPackageInstaller) {
                return (IAltPackageInstaller) local;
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
            if (code < TRANSACTION_abandonSession || code > TRANSACTION_updateSessionAppLabel) {
                if (code == INTERFACE_TRANSACTION) {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_abandonSession: {
                    abandonSession(data.readInt(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_createSession: {
                    int _result = createSession(data.readTypedObject(AltSessionParams.CREATOR),
                            data.readString(),
                            data.readInt(),
                            data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getAllSessions: {
                    AltParceledListSlice _result = getAllSessions(data.readInt());
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getMySessions: {
                    AltParceledListSlice _result = getMySessions(data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getSessionInfo: {
                    AltSessionInfo _result = getSessionInfo(data.readInt());
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_openSession: {
                    IPackageInstallerSession _result = openSession(data.readInt(),
                            data.readInt(),
                            data.readString());
                    reply.writeNoException();
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    registerCallback(IPackageInstallerCallback.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(),
                            data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPermissionsResult: {
                    setPermissionsResult(data.readInt(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_uninstall: {
                    uninstall(data.readString(), data.readTypedObject(IntentSender.CREATOR), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    unregisterCallback(IPackageInstallerCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateSessionAppIcon: {
                    updateSessionAppIcon(data.readInt(),
                            data.readTypedObject(Bitmap.CREATOR),
                            data.readInt(),
                            data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateSessionAppLabel: {
                    updateSessionAppLabel(data.readInt(),
                            data.readString(),
                            data.readInt(),
                            data.readString());
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static final class Proxy implements IAltPackageInstaller {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void abandonSession(int sessionId, int userId, String installerPackage) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(sessionId);
                _data.writeInt(userId);
                _data.writeString(installerPackage);
                BinderCall.transact(remote, TRANSACTION_abandonSession, _data).recycle();
            }

            @Override
            public int createSession(AltSessionParams params, String installerPackage, int userId, String callingPackage) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeTypedObject(params, 0);
                _data.writeString(installerPackage);
                _data.writeInt(userId);
                _data.writeString(callingPackage);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_createSession, _data);
                try {
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public AltParceledListSlice getAllSessions(int userId) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(userId);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getAllSessions, _data);
                try {
                    return _reply.readTypedObject(AltParceledListSlice.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public AltParceledListSlice getMySessions(int userId, String installerPackage) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(userId);
                _data.writeString(installerPackage);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getMySessions, _data);
                try {
                    return _reply.readTypedObject(AltParceledListSlice.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public AltSessionInfo getSessionInfo(int sessionId) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(sessionId);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getSessionInfo, _data);
                try {
                    return _reply.readTypedObject(AltSessionInfo.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public IPackageInstallerSession openSession(int sessionId, int userId, String installerPackage) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(sessionId);
                _data.writeInt(userId);
                _data.writeString(installerPackage);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_openSession, _data);
                try {
                    return IPackageInstallerSession.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public void registerCallback(IPackageInstallerCallback callback, int userId, String installerPackage) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                _data.writeInt(userId);
                _data.writeString(installerPackage);
                BinderCall.transact(remote, TRANSACTION_registerCallback, _data).recycle();
            }

            @Override
            public void setPermissionsResult(int sessionId, boolean accepted) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(sessionId);
                _data.writeInt(accepted ? 1 : 0);
                BinderCall.transact(remote, TRANSACTION_setPermissionsResult, _data).recycle();
            }

            @Override
            public void uninstall(String packageName, IntentSender intentSender, int userId) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeString(packageName);
                _data.writeTypedObject(intentSender, 0);
                _data.writeInt(userId);
                BinderCall.transact(remote, TRANSACTION_uninstall, _data).recycle();
            }

            @Override
            public void unregisterCallback(IPackageInstallerCallback callback) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                BinderCall.transact(remote, TRANSACTION_unregisterCallback, _data).recycle();
            }

            @Override
            public void updateSessionAppIcon(int sessionId, Bitmap appIcon, int userId, String installerPackage) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(sessionId);
                _data.writeTypedObject(appIcon, 0);
                _data.writeInt(userId);
                _data.writeString(installerPackage);
                BinderCall.transact(remote, TRANSACTION_updateSessionAppIcon, _data).recycle();
            }

            @Override
            public void updateSessionAppLabel(int sessionId, String appLabel, int userId, String installerPackage) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(sessionId);
                _data.writeString(appLabel);
                _data.writeInt(userId);
                _data.writeString(installerPackage);
                BinderCall.transact(remote, TRANSACTION_updateSessionAppLabel, _data).recycle();
            }
        }
    }
}
