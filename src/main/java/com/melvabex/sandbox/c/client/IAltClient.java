/*
 * Binder interface for controlling a client: starting and stopping activities and services,
 * delivering intents and broadcasts, returning content providers and setting an HTTP proxy.
 * AltClientStub is the receiving side: an implementation extends it, and onTransact unpacks each
 * incoming Parcel by transaction code and calls the matching method. AltClientProxy is the calling
 * side: each method writes the interface token and its arguments, calls transact with the same
 * code, then reads the exception slot and any result. Both sides must write and read fields in the
 * same order, and a nullable Parcelable travels as an int flag, 1 or 0, followed by the object
 * only when the flag is 1.
 */
package com.melvabex.sandbox.c.client;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.melvabex.sandbox.s.service.PendingResultInfo;

import java.util.List;

public interface IAltClient extends IInterface {

	void addServiceConnection(IAltClient client, IBinder token,
			ComponentName name) throws RemoteException;

	/**
	 * Raw List: the proxy rebuilds it with readArrayList and the proxy's class loader, so its
	 * elements must be types that loader can unparcel.
	 */
	List allRunningServices() throws RemoteException;

	/**
	 * The proxy sends this call one-way, so the caller does not wait and never receives an
	 * exception from the implementation.
	 */
	void forceStop() throws RemoteException;

	IBinder getContentProvider(ProviderInfo providerInfo) throws RemoteException;

	int getServiceSerial(String className) throws RemoteException;

	int prepareForceStop() throws RemoteException;

	void removeServiceConnection(IAltClient client, IBinder token)
			throws RemoteException;

	void sendBroadcast(ComponentName receiver, PendingResultInfo result,
			final Intent intent) throws RemoteException;

	void sendNewIntent(String className, IBinder token, Intent intent)
			throws RemoteException;

	void setHttpProxy(String host, String port, String exclusionlist, Uri pacUri)
			throws RemoteException;

	boolean startActivities(IBinder resultTo, Intent[] intent,
                            Bundle options) throws RemoteException;

	boolean startActivity(IBinder resultTo, Intent intent, Bundle options)
			throws RemoteException;

	void stopActivity(IBinder resultTo) throws RemoteException;

	boolean stopService(ComponentName className, int stopReason)
			throws RemoteException;

	abstract class AltClientStub extends Binder implements IAltClient {
		/**
		 * Written first into every request and checked by enforceInterface on receipt, so a Parcel
		 * built for another interface is rejected; asInterface also uses it for the local lookup.
		 */
		private static final String DESCRIPTOR = "com.melvabex.sandbox.c.client.IAltClient";

		public AltClientStub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface on this binder
			// within the same process returns the object itself.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null; a binder from this process whose local interface is an
		 * IAltClient is returned as is and called directly; any other binder is wrapped in
		 * AltClientProxy, whose calls go through transact.
		 */
		public static IAltClient asInterface(IBinder obj) {
			if (obj != null) {
				IInterface realIface = obj.queryLocalInterface(DESCRIPTOR);
				if (realIface != null && realIface instanceof IAltClient) {
					return (IAltClient) realIface;
				} else {
					return new AltClientProxy(obj);
				}
			} else {
				return null;
			}
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {

			// Each case starts with enforceInterface and reads arguments in the order the proxy
			// wrote them; writeNoException goes into the reply before any result so the proxy's
			// readException finds it first.
			switch (code) {
				case TRANSACTION_allRunningServices: {
					data.enforceInterface(DESCRIPTOR);
					List result = this.allRunningServices();
					reply.writeNoException();
					reply.writeList(result);
					return true;
				}

				// No writeNoException here, because the proxy sends this code one-way with no
				// reply Parcel.
				case TRANSACTION_forceStop: {
					data.enforceInterface(DESCRIPTOR);
					this.forceStop();
					return true;
				}

				case TRANSACTION_getContentProvider: {
					data.enforceInterface(DESCRIPTOR);
					ProviderInfo providerInfo;

					// A flag of 0 means the caller passed null; a flag of 1 means a ProviderInfo
					// follows.
					if (0 != data.readInt()) {
						providerInfo = ProviderInfo.CREATOR
								.createFromParcel(data);
					} else {
						providerInfo = null;
					}

					IBinder provider = this.getContentProvider(providerInfo);
					reply.writeNoException();
					// A null provider is written as a null binder, which the proxy reads back as
					// null.
					reply.writeStrongBinder(provider);

					return true;
				}

				case TRANSACTION_getServiceSerial: {
					data.enforceInterface(DESCRIPTOR);
					String className = data.readString();
					int ret = this.getServiceSerial(className);
					reply.writeNoException();
					reply.writeInt(ret);
					return true;
				}

				case TRANSACTION_prepareForceStop: {
					data.enforceInterface(DESCRIPTOR);
					int reason = this.prepareForceStop();
					reply.writeNoException();
					reply.writeInt(reason);
					return true;
				}

				case TRANSACTION_stopService: {
					data.enforceInterface(DESCRIPTOR);
					ComponentName className;

					// The flagged ComponentName is read before stopReason, matching the order in
					// which the proxy writes them.
					if (0 != data.readInt()) {
						className = ComponentName.CREATOR
								.createFromParcel(data);
					} else {
						className = null;
					}

					int stopReason = data.readInt();

					boolean result = this.stopService(className, stopReason);

					reply.writeNoException();
					// Booleans travel as ints: 1 for true, 0 for false.
					reply.writeInt(result ? 1 : 0);

					return true;
				}

				case TRANSACTION_addServiceConnection: {
					data.enforceInterface(DESCRIPTOR);
					// The caller's client binder becomes an IAltClient again: a null binder gives
					// null, and one from this process is used directly.
					IAltClient client = AltClientStub.asInterface(data
							.readStrongBinder());
					IBinder token = data.readStrongBinder();
					ComponentName name;
					if (0 != data.readInt()) {
						name = ComponentName.CREATOR.createFromParcel(data);
					} else {
						name = null;
					}

					this.addServiceConnection(client, token, name);
					reply.writeNoException();

					return true;
				}

				case TRANSACTION_removeServiceConnection: {
					data.enforceInterface(DESCRIPTOR);
					IAltClient client = AltClientStub.asInterface(data
							.readStrongBinder());
					IBinder token = data.readStrongBinder();

					this.removeServiceConnection(client, token);
					reply.writeNoException();

					return true;
				}

				case TRANSACTION_setHttpProxy: {
					data.enforceInterface(DESCRIPTOR);
					final String host = data.readString();
					final String port = data.readString();
					// The third string is the exclusion list and is passed as the exclusionlist
					// argument.
					final String start = data.readString();
					Uri pacUri = null;
					if (0 != data.readInt()) {
						pacUri = Uri.CREATOR.createFromParcel(data);
					}
					setHttpProxy(host, port, start, pacUri);

					reply.writeNoException();

					return true;
				}

				case TRANSACTION_sendBroadcast: {
					data.enforceInterface(DESCRIPTOR);
					ComponentName receiver;
					// Three flagged values follow in a fixed order, receiver, pending result info,
					// then intent, and any of them may arrive as null.
					if (0 != data.readInt()) {
						receiver = ComponentName.CREATOR.createFromParcel(data);
					} else
						receiver = null;

					PendingResultInfo pendingResultInfo;

					if (0 != data.readInt()) {
						pendingResultInfo = PendingResultInfo.CREATOR
								.createFromParcel(data);
					} else {
						pendingResultInfo = null;
					}

					Intent intent;
					if (0 != data.readInt()) {
						intent = Intent.CREATOR.createFromParcel(data);
					} else {
						intent = null;
					}

					this.sendBroadcast(receiver, pendingResultInfo, intent);
					reply.writeNoException();

					return true;
				}

				case TRANSACTION_sendNewIntent: {
					data.enforceInterface(DESCRIPTOR);
					String className = data.readString();
					IBinder token = data.readStrongBinder();

					Intent intent;
					if (0 != data.readInt()) {
						intent = Intent.CREATOR.createFromParcel(data);
					} else {
						intent = null;
					}

					this.sendNewIntent(className, token, intent);
					reply.writeNoException();

					return true;
				}

				case TRANSACTION_startActivities: {
					data.enforceInterface(DESCRIPTOR);
					IBinder resultTo = data.readStrongBinder();
					// Reads the array that writeTypedArray wrote in the proxy, so null entries and
					// a null array survive the trip.
					Intent[] intents = data.createTypedArray(Intent.CREATOR);

					Bundle option;
					if (0 != data.readInt()) {
						option = Bundle.CREATOR.createFromParcel(data);
					} else {
						option = null;
					}

					boolean result = this.startActivities(resultTo, intents,
							option);
					reply.writeNoException();
					reply.writeInt(result ? 1 : 0);

					return true;
				}

				case TRANSACTION_startActivity: {
					data.enforceInterface(DESCRIPTOR);
					IBinder resultTo = data.readStrongBinder();
					Intent intent;
					if (0 != data.readInt()) {
						intent = Intent.CREATOR.createFromParcel(data);
					} else {
						intent = null;
					}
					Bundle option;
					if (0 != data.readInt()) {
						option = Bundle.CREATOR.createFromParcel(data);
					} else {
						option = null;
					}
					boolean ret = this.startActivity(resultTo, intent, option);
					reply.writeNoException();
					reply.writeInt(ret ? 1 : 0);

					return true;
				}

				case TRANSACTION_stopActivity: {
					data.enforceInterface(DESCRIPTOR);

					IBinder resultTo = data.readStrongBinder();
					this.stopActivity(resultTo);
					reply.writeNoException();

					return true;
				}

				// Answers the standard descriptor query without enforceInterface, since that
				// request carries no token.
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
			}
			// Any other code goes to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		static final class AltClientProxy implements IAltClient {

			/**
			 * Binder that every call is sent through; asBinder returns it, so passing this proxy
			 * back over binder hands on the remote object itself.
			 */
			private IBinder remote;

			AltClientProxy(IBinder remote) {
				this.remote = remote;
			}

			private static String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public final void addServiceConnection(IAltClient client,
                                                   IBinder token, ComponentName cls) throws RemoteException {
				// Both Parcels come from the pool and are recycled in finally, reply first, even
				// when transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken(getInterfaceDescriptor());
					// A null client is sent as a null binder instead of being dereferenced.
					data.writeStrongBinder((null != client) ? client.asBinder()
							: null);
					data.writeStrongBinder(token);

					if (null != cls) {
						data.writeInt(1);
						cls.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}

					remote.transact(TRANSACTION_addServiceConnection, data,
							reply, 0);
					// Rethrows any exception the stub recorded; it must come before any result is
					// read.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final List allRunningServices() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken(getInterfaceDescriptor());
					remote.transact(TRANSACTION_allRunningServices, data,
							reply, 0);
					reply.readException();

					// The proxy's own class loader recreates the list elements.
					return reply.readArrayList(this.getClass().getClassLoader());
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final IBinder asBinder() {
				return remote;
			}

			@Override
			public final void forceStop() throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(getInterfaceDescriptor());
					// FLAG_ONEWAY returns once the request is sent, so no reply Parcel is obtained
					// and none is read.
					remote.transact(TRANSACTION_forceStop, data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

			@Override
			public final IBinder getContentProvider(ProviderInfo providerInfo)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken(getInterfaceDescriptor());
					// Flag then object, matching the stub's readInt check before createFromParcel.
					if (null != providerInfo) {
						data.writeInt(1);
						providerInfo.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}

					remote.transact(TRANSACTION_getContentProvider, data,
							reply, 0);
					reply.readException();

					return reply.readStrongBinder();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final int getServiceSerial(String className)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken(getInterfaceDescriptor());
					// A null className is carried as a null string and arrives as null.
					data.writeString(className);
					remote.transact(TRANSACTION_getServiceSerial, data, reply,
							0);
					reply.readException();

					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final int prepareForceStop() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken(getInterfaceDescriptor());
					remote.transact(TRANSACTION_prepareForceStop, data, reply,
							0);
					reply.readException();

					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void removeServiceConnection(IAltClient client,
                                                      IBinder token) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken(getInterfaceDescriptor());
					data.writeStrongBinder((null != client) ? client.asBinder()
							: null);
					data.writeStrongBinder(token);
					remote.transact(TRANSACTION_removeServiceConnection, data,
							reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void sendBroadcast(ComponentName receiver,
                                            PendingResultInfo pendingResultInfo, Intent intent)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken(getInterfaceDescriptor());
					if (null != receiver) {
						data.writeInt(1);
						receiver.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}

					if (null != pendingResultInfo) {
						data.writeInt(1);
						pendingResultInfo.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}

					if (null != intent) {
						data.writeInt(1);
						intent.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}

					remote.transact(TRANSACTION_sendBroadcast, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void sendNewIntent(String className, IBinder token,
                                            Intent intent) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken(getInterfaceDescriptor());
					data.writeString(className);
					data.writeStrongBinder(token);
					if (null != intent) {
						data.writeInt(1);
						intent.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}

					remote.transact(TRANSACTION_sendNewIntent, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}

			}

			@Override
			public final void setHttpProxy(String host, String port,
                                           String start, Uri pacUri) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken(getInterfaceDescriptor());
					data.writeString(host);
					data.writeString(port);
					data.writeString(start);
					// The PAC URI is optional and is flagged like the other nullable Parcelables,
					// after the three strings.
					if (pacUri != null) {
						data.writeInt(1);
						pacUri.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}

					remote.transact(TRANSACTION_setHttpProxy, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final boolean startActivities(IBinder resultTo,
                                                 Intent[] intents, Bundle options) throws RemoteException {
				boolean ret = true;

				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken(getInterfaceDescriptor());
					data.writeStrongBinder(resultTo);
					// Writes the array length and then each intent with its own null marker; a
					// null array is sent as length -1.
					data.writeTypedArray(intents, 0);
					if (null != options) {
						data.writeInt(1);
						options.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					remote.transact(TRANSACTION_startActivities, data, reply, 0);
					reply.readException();
					// The initial true is never returned on its own, because any failure inside
					// try propagates; a normal return always carries the stub's answer.
					ret = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}

			@Override
			public final boolean startActivity(IBinder resultTo, Intent intent,
                                               Bundle options) throws RemoteException {
				boolean ret = true;

				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken(getInterfaceDescriptor());
					data.writeStrongBinder(resultTo);
					if (null != intent) {
						data.writeInt(1);
						intent.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					if (null != options) {
						data.writeInt(1);
						options.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					remote.transact(TRANSACTION_startActivity, data, reply, 0);
					reply.readException();
					ret = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}

			@Override
			public final void stopActivity(IBinder resultTo)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken(getInterfaceDescriptor());
					// The token may be null; it is sent as a null binder.
					data.writeStrongBinder(resultTo);
					remote.transact(TRANSACTION_stopActivity, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final boolean stopService(ComponentName className,
                                             int stopReason) throws RemoteException {
				final boolean ret;

				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try {
					data.writeInterfaceToken(getInterfaceDescriptor());
					if (null != className) {
						data.writeInt(1);
						className.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}

					// stopReason comes after the component so the stub reads the two in the same
					// order.
					data.writeInt(stopReason);

					remote.transact(TRANSACTION_stopService, data, reply, 0);
					reply.readException();
					ret = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}

				return ret;
			}
		}

		/**
		 * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION, and both stub and proxy
		 * use them; each must stay unique because the stub dispatches on this number alone.
		 */
		private static final int TRANSACTION_prepareForceStop = 1;
		private static final int TRANSACTION_forceStop = 2;
		private static final int TRANSACTION_startActivity = 3;
		private static final int TRANSACTION_startActivities = 4;
		private static final int TRANSACTION_stopActivity = 5;
		private static final int TRANSACTION_sendNewIntent = 6;
		private static final int TRANSACTION_sendBroadcast = 7;
		private static final int TRANSACTION_getContentProvider = 8;
		private static final int TRANSACTION_allRunningServices = 9;
		private static final int TRANSACTION_stopService = 10;
		private static final int TRANSACTION_getServiceSerial = 11;
		private static final int TRANSACTION_addServiceConnection = 12;
		private static final int TRANSACTION_removeServiceConnection = 13;
		private static final int TRANSACTION_setHttpProxy = 14;


	}
}
