package com.melvabex.sandbox.core.adapters.gms;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface under the broker descriptor, so a local stub can stand in wherever the broker's
 * binder is expected.
 */
public interface IGmsServiceBrokerInterface extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.common.internal.IGmsServiceBroker";

    public static abstract class GmsServiceBrokerStub extends Binder implements IGmsServiceBrokerInterface {

        /**
         * Wraps a binder that is not local to this process. It only hands back that binder and
         * sends no transactions itself.
         */
        static final class GmsServiceBrokerProxy implements IGmsServiceBrokerInterface {
            private IBinder mRemote;


            GmsServiceBrokerProxy(IBinder remote) {
                this.mRemote = remote;
            }

            private static String getDescriptor() {
                return GmsServiceBrokerStub.DESCRIPTOR;
            }


            @Override // android.os.IInterface
            public final IBinder asBinder() {
                return this.mRemote;
            }
        }
        
        public GmsServiceBrokerStub() {
            // Registering under the broker descriptor makes queryLocalInterface in this process
            // return the stub instead of a proxy.
            attachInterface(this, "com.google.android.gms.common.internal.IGmsServiceBroker");
        }

        private static IGmsServiceBrokerInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.IGmsServiceBroker");
            // A local object that is not this interface is wrapped too. Any non-null binder
            // therefore yields an IGmsServiceBrokerInterface.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IGmsServiceBrokerInterface)) ? new GmsServiceBrokerProxy(binder) : (IGmsServiceBrokerInterface) queryLocalInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // interface descriptor query
                case 1598968902:
                    reply.writeString("com.google.android.gms.common.internal.IGmsServiceBroker");
                    break;
                default:
                    // enforceInterface throws SecurityException when the caller's token differs
                    // from the descriptor, before anything is written to reply.
                    data.enforceInterface("com.google.android.gms.common.internal.IGmsServiceBroker");
                    reply.writeNoException();
                    break;
            }
            // Every code still reaches the base Binder handling after the writes above.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
