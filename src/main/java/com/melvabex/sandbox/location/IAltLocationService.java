package com.melvabex.sandbox.location;

import android.app.PendingIntent;
import android.location.Geofence;
import android.location.ILocationListener;
import android.location.Location;
import android.location.LocationRequest;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.melvabex.sandbox.s.service.BinderCall;

/**
 * Binder contract of the sandbox location service (server AltLocationService).
 */
public interface IAltLocationService extends IInterface {

    Location getLastLocation(LocationRequest request, String packageName) throws RemoteException;

    boolean isProviderSupported(String provider) throws RemoteException;

    void locationCallbackFinished(ILocationListener listener) throws RemoteException;

    void removeGeofence(Geofence geofence, PendingIntent intent, String packageName) throws RemoteException;

    void removeUpdates(ILocationListener listener, PendingIntent intent, String packageName) throws RemoteException;

    void reportLocation(Location location) throws RemoteException;

    void requestGeofence(LocationRequest request, Geofence geofence, PendingIntent intent, String packageName) throws RemoteException;

    void requestLocationUpdates(LocationRequest request, ILocationListener listener, PendingIntent intent, String packageName) throws RemoteException;

    boolean sendExtraCommand(String provider, String command, Bundle extras) throws RemoteException;

    abstract class AltLocationServiceStub extends Binder implements IAltLocationService {
        private static final String DESCRIPTOR = "com.melvabex.sandbox.location.IAltLocationService";

        static final int TRANSACTION_getLastLocation = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_isProviderSupported = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_locationCallbackFinished = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_removeGeofence = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_removeUpdates = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_reportLocation = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_requestGeofence = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_requestLocationUpdates = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_sendExtraCommand = IBinder.FIRST_CALL_TRANSACTION + 8;

        public AltLocationServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder of this process gives the local object, so calls skip parceling; any other
         * binder is wrapped in a Proxy. A null binder gives null.
         */
        public static IAltLocationService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAltLocationService) {
                return (IAltLocationService) local;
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
            if (code < TRANSACTION_getLastLocation || code > TRANSACTION_sendExtraCommand) {
                if (code == INTERFACE_TRANSACTION) {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_getLastLocation: {
                    Location _result = getLastLocation(data.readTypedObject(LocationRequest.CREATOR),
                            data.readString());
                    reply.writeNoException();
                    reply.writeTypedObject(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_isProviderSupported: {
                    boolean _result = isProviderSupported(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_locationCallbackFinished: {
                    locationCallbackFinished(ILocationListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeGeofence: {
                    removeGeofence(data.readTypedObject(Geofence.CREATOR),
                            data.readTypedObject(PendingIntent.CREATOR),
                            data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeUpdates: {
                    removeUpdates(ILocationListener.Stub.asInterface(data.readStrongBinder()),
                            data.readTypedObject(PendingIntent.CREATOR),
                            data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reportLocation: {
                    reportLocation(data.readTypedObject(Location.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestGeofence: {
                    requestGeofence(data.readTypedObject(LocationRequest.CREATOR),
                            data.readTypedObject(Geofence.CREATOR),
                            data.readTypedObject(PendingIntent.CREATOR),
                            data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestLocationUpdates: {
                    requestLocationUpdates(data.readTypedObject(LocationRequest.CREATOR),
                            ILocationListener.Stub.asInterface(data.readStrongBinder()),
                            data.readTypedObject(PendingIntent.CREATOR),
                            data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendExtraCommand: {
                    boolean _result = sendExtraCommand(data.readString(),
                            data.readString(),
                            data.readTypedObject(Bundle.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static final class Proxy implements IAltLocationService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Location getLastLocation(LocationRequest request, String packageName) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeTypedObject(request, 0);
                _data.writeString(packageName);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getLastLocation, _data);
                try {
                    return _reply.readTypedObject(Location.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public boolean isProviderSupported(String provider) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeString(provider);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_isProviderSupported, _data);
                try {
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public void locationCallbackFinished(ILocationListener listener) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                BinderCall.transact(remote, TRANSACTION_locationCallbackFinished, _data).recycle();
            }

            @Override
            public void removeGeofence(Geofence geofence, PendingIntent intent, String packageName) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeTypedObject(geofence, 0);
                _data.writeTypedObject(intent, 0);
                _data.writeString(packageName);
                BinderCall.transact(remote, TRANSACTION_removeGeofence, _data).recycle();
            }

            @Override
            public void removeUpdates(ILocationListener listener, PendingIntent intent, String packageName) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                _data.writeTypedObject(intent, 0);
                _data.writeString(packageName);
                BinderCall.transact(remote, TRANSACTION_removeUpdates, _data).recycle();
            }

            @Override
            public void reportLocation(Location location) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeTypedObject(location, 0);
                BinderCall.transact(remote, TRANSACTION_reportLocation, _data).recycle();
            }

            @Override
            public void requestGeofence(LocationRequest request, Geofence geofence, PendingIntent intent, String packageName) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeTypedObject(request, 0);
                _data.writeTypedObject(geofence, 0);
                _data.writeTypedObject(intent, 0);
                _data.writeString(packageName);
                BinderCall.transact(remote, TRANSACTION_requestGeofence, _data).recycle();
            }

            @Override
            public void requestLocationUpdates(LocationRequest request, ILocationListener listener, PendingIntent intent, String packageName) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeTypedObject(request, 0);
                _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                _data.writeTypedObject(intent, 0);
                _data.writeString(packageName);
                BinderCall.transact(remote, TRANSACTION_requestLocationUpdates, _data).recycle();
            }

            @Override
            public boolean sendExtraCommand(String provider, String command, Bundle extras) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeString(provider);
                _data.writeString(command);
                _data.writeTypedObject(extras, 0);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_sendExtraCommand, _data);
                try {
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                }
            }
        }
    }
}
