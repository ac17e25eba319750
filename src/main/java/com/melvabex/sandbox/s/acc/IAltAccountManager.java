package com.melvabex.sandbox.s.acc;

import android.accounts.Account;
import android.accounts.AuthenticatorDescription;
import android.accounts.IAccountManagerResponse;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.melvabex.sandbox.s.service.BinderCall;

/**
 * Binder contract of the sandbox account manager. The first argument is the caller's vuid.
 */
public interface IAltAccountManager extends IInterface {

    String getUserData(int vuid, Account account, String key) throws RemoteException;

    void setAuthToken(int vuid, Account account, String authTokenType, String authToken) throws RemoteException;

    void confirmCredentialsAsUser(int vuid, IAccountManagerResponse response, Account account, Bundle options, boolean expectActivityLaunch) throws RemoteException;

    void renameAccount(int vuid, IAccountManagerResponse response, Account account, String newName) throws RemoteException;

    void updateCredentials(int vuid, IAccountManagerResponse response, Account account, String authTokenType, boolean expectActivityLaunch, Bundle options) throws RemoteException;

    void getAuthToken(int vuid, IAccountManagerResponse response, Account account, String authTokenType, boolean notifyOnAuthFailure, boolean expectActivityLaunch, Bundle options) throws RemoteException;

    void removeAccountAsUser(int vuid, IAccountManagerResponse response, Account account, boolean expectActivityLaunch) throws RemoteException;

    void hasFeatures(int vuid, IAccountManagerResponse response, Account account, String[] features) throws RemoteException;

    void getAuthTokenLabel(int vuid, IAccountManagerResponse response, String accountType, String authTokenType) throws RemoteException;

    void addAccount(int vuid, IAccountManagerResponse response, String accountType, String authTokenType, String[] requiredFeatures, boolean expectActivityLaunch, Bundle options) throws RemoteException;

    void editProperties(int vuid, IAccountManagerResponse response, String accountType, boolean expectActivityLaunch) throws RemoteException;

    void getAccountsByFeatures(int vuid, IAccountManagerResponse response, String accountType, String[] features) throws RemoteException;

    void invalidateAuthToken(int vuid, String accountType, String authToken) throws RemoteException;

    boolean addAccountExplicitly(int vuid, Account account, String password, Bundle extras) throws RemoteException;

    boolean isManagedAccount(int vuid, String accountType) throws RemoteException;

    String getPassword(int vuid, Account account) throws RemoteException;

    String peekAuthToken(int vuid, Account account, String authTokenType) throws RemoteException;

    void setUserData(int vuid, Account account, String key, String value) throws RemoteException;

    AuthenticatorDescription[] getManagedAuthenticatorTypesAsUser(int vuid) throws RemoteException;

    AccountWrapper[] getAccountsDetail(int vuid, String accountType) throws RemoteException;

    void setPassword(int vuid, Account account, String password) throws RemoteException;

    boolean removeAccountExplicitly(int vuid, Account account) throws RemoteException;

    Account[] getAccounts(int vuid, String accountType) throws RemoteException;

    void clearPassword(int vuid, Account account) throws RemoteException;

    boolean accountAuthenticated(int vuid, Account account) throws RemoteException;

    String getPreviousName(int vuid, Account account) throws RemoteException;

    abstract class Stub extends Binder implements IAltAccountManager {
        private static final String DESCRIPTOR = "com.melvabex.sandbox.s.acc.IAltAccountManager";

        static final int TRANSACTION_getUserData = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_setAuthToken = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_confirmCredentialsAsUser = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_renameAccount = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_updateCredentials = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getAuthToken = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_removeAccountAsUser = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_hasFeatures = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getAuthTokenLabel = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_addAccount = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_editProperties = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getAccountsByFeatures = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_invalidateAuthToken = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_addAccountExplicitly = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_isManagedAccount = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_getPassword = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_peekAuthToken = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_setUserData = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_getManagedAuthenticatorTypesAsUser = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_getAccountsDetail = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_setPassword = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_removeAccountExplicitly = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_getAccounts = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_clearPassword = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_accountAuthenticated = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_getPreviousName = IBinder.FIRST_CALL_TRANSACTION + 25;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder of this process gives the local object, so calls skip parceling; any other
         * binder is wrapped in a Proxy. A null binder gives null.
         */
        public static IAltAccountManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAltAccountManager) {
                return (IAltAccountManager) local;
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
            if (code < TRANSACTION_getUserData || code > TRANSACTION_getPreviousName) {
                if (code == INTERFACE_TRANSACTION) {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_getUserData: {
                    String _result = getUserData(data.readInt(),
                            data.readTypedObject(Account.CREATOR),
                            data.readString());
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setAuthToken: {
                    setAuthToken(data.readInt(),
                            data.readTypedObject(Account.CREATOR),
                            data.readString(),
                            data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_confirmCredentialsAsUser: {
                    confirmCredentialsAsUser(data.readInt(),
                            IAccountManagerResponse.Stub.asInterface(data.readStrongBinder()),
                            data.readTypedObject(Account.CREATOR),
                            data.readTypedObject(Bundle.CREATOR),
                            data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_renameAccount: {
                    renameAccount(data.readInt(),
                            IAccountManagerResponse.Stub.asInterface(data.readStrongBinder()),
                            data.readTypedObject(Account.CREATOR),
                            data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateCredentials: {
                    updateCredentials(data.readInt(),
                            IAccountManagerResponse.Stub.asInterface(data.readStrongBinder()),
                            data.readTypedObject(Account.CREATOR),
                            data.readString(),
                            data.readInt() != 0,
                            data.readTypedObject(Bundle.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAuthToken: {
                    getAuthToken(data.readInt(),
                            IAccountManagerResponse.Stub.asInterface(data.readStrongBinder()),
                            data.readTypedObject(Account.CREATOR),
                            data.readString(),
                            data.readInt() != 0,
                            data.readInt() != 0,
                            data.readTypedObject(Bundle.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeAccountAsUser: {
                    removeAccountAsUser(data.readInt(),
                            IAccountManagerResponse.Stub.asInterface(data.readStrongBinder()),
                            data.readTypedObject(Account.CREATOR),
                            data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_hasFeatures: {
                    hasFeatures(data.readInt(),
                            IAccountManagerResponse.Stub.asInterface(data.readStrongBinder()),
                            data.readTypedObject(Account.CREATOR),
                            data.createStringArray());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAuthTokenLabel: {
                    getAuthTokenLabel(data.readInt(),
                            IAccountManagerResponse.Stub.asInterface(data.readStrongBinder()),
                            data.readString(),
                            data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addAccount: {
                    addAccount(data.readInt(),
                            IAccountManagerResponse.Stub.asInterface(data.readStrongBinder()),
                            data.readString(),
                            data.readString(),
                            data.createStringArray(),
                            data.readInt() != 0,
                            data.readTypedObject(Bundle.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_editProperties: {
                    editProperties(data.readInt(),
                            IAccountManagerResponse.Stub.asInterface(data.readStrongBinder()),
                            data.readString(),
                            data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAccountsByFeatures: {
                    getAccountsByFeatures(data.readInt(),
                            IAccountManagerResponse.Stub.asInterface(data.readStrongBinder()),
                            data.readString(),
                            data.createStringArray());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_invalidateAuthToken: {
                    invalidateAuthToken(data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addAccountExplicitly: {
                    boolean _result = addAccountExplicitly(data.readInt(),
                            data.readTypedObject(Account.CREATOR),
                            data.readString(),
                            data.readTypedObject(Bundle.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isManagedAccount: {
                    boolean _result = isManagedAccount(data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getPassword: {
                    String _result = getPassword(data.readInt(), data.readTypedObject(Account.CREATOR));
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_peekAuthToken: {
                    String _result = peekAuthToken(data.readInt(),
                            data.readTypedObject(Account.CREATOR),
                            data.readString());
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setUserData: {
                    setUserData(data.readInt(),
                            data.readTypedObject(Account.CREATOR),
                            data.readString(),
                            data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getManagedAuthenticatorTypesAsUser: {
                    AuthenticatorDescription[] _result = getManagedAuthenticatorTypesAsUser(data.readInt());
                    reply.writeNoException();
                    reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getAccountsDetail: {
                    AccountWrapper[] _result = getAccountsDetail(data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setPassword: {
                    setPassword(data.readInt(), data.readTypedObject(Account.CREATOR), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeAccountExplicitly: {
                    boolean _result = removeAccountExplicitly(data.readInt(),
                            data.readTypedObject(Account.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getAccounts: {
                    Account[] _result = getAccounts(data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_clearPassword: {
                    clearPassword(data.readInt(), data.readTypedObject(Account.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_accountAuthenticated: {
                    boolean _result = accountAuthenticated(data.readInt(),
                            data.readTypedObject(Account.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getPreviousName: {
                    String _result = getPreviousName(data.readInt(), data.readTypedObject(Account.CREATOR));
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static final class Proxy implements IAltAccountManager {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getUserData(int vuid, Account account, String key) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeTypedObject(account, 0);
                _data.writeString(key);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getUserData, _data);
                try {
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public void setAuthToken(int vuid, Account account, String authTokenType, String authToken) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeTypedObject(account, 0);
                _data.writeString(authTokenType);
                _data.writeString(authToken);
                BinderCall.transact(remote, TRANSACTION_setAuthToken, _data).recycle();
            }

            @Override
            public void confirmCredentialsAsUser(int vuid, IAccountManagerResponse response, Account account, Bundle options, boolean expectActivityLaunch) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(response != null ? response.asBinder() : null);
                _data.writeTypedObject(account, 0);
                _data.writeTypedObject(options, 0);
                _data.writeInt(expectActivityLaunch ? 1 : 0);
                BinderCall.transact(remote, TRANSACTION_confirmCredentialsAsUser, _data).recycle();
            }

            @Override
            public void renameAccount(int vuid, IAccountManagerResponse response, Account account, String newName) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(response != null ? response.asBinder() : null);
                _data.writeTypedObject(account, 0);
                _data.writeString(newName);
                BinderCall.transact(remote, TRANSACTION_renameAccount, _data).recycle();
            }

            @Override
            public void updateCredentials(int vuid, IAccountManagerResponse response, Account account, String authTokenType, boolean expectActivityLaunch, Bundle options) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(response != null ? response.asBinder() : null);
                _data.writeTypedObject(account, 0);
                _data.writeString(authTokenType);
                _data.writeInt(expectActivityLaunch ? 1 : 0);
                _data.writeTypedObject(options, 0);
                BinderCall.transact(remote, TRANSACTION_updateCredentials, _data).recycle();
            }

            @Override
            public void getAuthToken(int vuid, IAccountManagerResponse response, Account account, String authTokenType, boolean notifyOnAuthFailure, boolean expectActivityLaunch, Bundle options) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(response != null ? response.asBinder() : null);
                _data.writeTypedObject(account, 0);
                _data.writeString(authTokenType);
                _data.writeInt(notifyOnAuthFailure ? 1 : 0);
                _data.writeInt(expectActivityLaunch ? 1 : 0);
                _data.writeTypedObject(options, 0);
                BinderCall.transact(remote, TRANSACTION_getAuthToken, _data).recycle();
            }

            @Override
            public void removeAccountAsUser(int vuid, IAccountManagerResponse response, Account account, boolean expectActivityLaunch) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(response != null ? response.asBinder() : null);
                _data.writeTypedObject(account, 0);
                _data.writeInt(expectActivityLaunch ? 1 : 0);
                BinderCall.transact(remote, TRANSACTION_removeAccountAsUser, _data).recycle();
            }

            @Override
            public void hasFeatures(int vuid, IAccountManagerResponse response, Account account, String[] features) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(response != null ? response.asBinder() : null);
                _data.writeTypedObject(account, 0);
                _data.writeStringArray(features);
                BinderCall.transact(remote, TRANSACTION_hasFeatures, _data).recycle();
            }

            @Override
            public void getAuthTokenLabel(int vuid, IAccountManagerResponse response, String accountType, String authTokenType) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(response != null ? response.asBinder() : null);
                _data.writeString(accountType);
                _data.writeString(authTokenType);
                BinderCall.transact(remote, TRANSACTION_getAuthTokenLabel, _data).recycle();
            }

            @Override
            public void addAccount(int vuid, IAccountManagerResponse response, String accountType, String authTokenType, String[] requiredFeatures, boolean expectActivityLaunch, Bundle options) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(response != null ? response.asBinder() : null);
                _data.writeString(accountType);
                _data.writeString(authTokenType);
                _data.writeStringArray(requiredFeatures);
                _data.writeInt(expectActivityLaunch ? 1 : 0);
                _data.writeTypedObject(options, 0);
                BinderCall.transact(remote, TRANSACTION_addAccount, _data).recycle();
            }

            @Override
            public void editProperties(int vuid, IAccountManagerResponse response, String accountType, boolean expectActivityLaunch) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(response != null ? response.asBinder() : null);
                _data.writeString(accountType);
                _data.writeInt(expectActivityLaunch ? 1 : 0);
                BinderCall.transact(remote, TRANSACTION_editProperties, _data).recycle();
            }

            @Override
            public void getAccountsByFeatures(int vuid, IAccountManagerResponse response, String accountType, String[] features) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeStrongBinder(response != null ? response.asBinder() : null);
                _data.writeString(accountType);
                _data.writeStringArray(features);
                BinderCall.transact(remote, TRANSACTION_getAccountsByFeatures, _data).recycle();
            }

            @Override
            public void invalidateAuthToken(int vuid, String accountType, String authToken) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeString(accountType);
                _data.writeString(authToken);
                BinderCall.transact(remote, TRANSACTION_invalidateAuthToken, _data).recycle();
            }

            @Override
            public boolean addAccountExplicitly(int vuid, Account account, String password, Bundle extras) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeTypedObject(account, 0);
                _data.writeString(password);
                _data.writeTypedObject(extras, 0);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_addAccountExplicitly, _data);
                try {
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public boolean isManagedAccount(int vuid, String accountType) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeString(accountType);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_isManagedAccount, _data);
                try {
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public String getPassword(int vuid, Account account) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeTypedObject(account, 0);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getPassword, _data);
                try {
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public String peekAuthToken(int vuid, Account account, String authTokenType) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeTypedObject(account, 0);
                _data.writeString(authTokenType);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_peekAuthToken, _data);
                try {
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public void setUserData(int vuid, Account account, String key, String value) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeTypedObject(account, 0);
                _data.writeString(key);
                _data.writeString(value);
                BinderCall.transact(remote, TRANSACTION_setUserData, _data).recycle();
            }

            @Override
            public AuthenticatorDescription[] getManagedAuthenticatorTypesAsUser(int vuid) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getManagedAuthenticatorTypesAsUser, _data);
                try {
                    return _reply.createTypedArray(AuthenticatorDescription.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public AccountWrapper[] getAccountsDetail(int vuid, String accountType) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeString(accountType);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getAccountsDetail, _data);
                try {
                    return _reply.createTypedArray(AccountWrapper.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public void setPassword(int vuid, Account account, String password) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeTypedObject(account, 0);
                _data.writeString(password);
                BinderCall.transact(remote, TRANSACTION_setPassword, _data).recycle();
            }

            @Override
            public boolean removeAccountExplicitly(int vuid, Account account) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeTypedObject(account, 0);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_removeAccountExplicitly, _data);
                try {
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public Account[] getAccounts(int vuid, String accountType) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeString(accountType);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getAccounts, _data);
                try {
                    return _reply.createTypedArray(Account.CREATOR);
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public void clearPassword(int vuid, Account account) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeTypedObject(account, 0);
                BinderCall.transact(remote, TRANSACTION_clearPassword, _data).recycle();
            }

            @Override
            public boolean accountAuthenticated(int vuid, Account account) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeTypedObject(account, 0);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_accountAuthenticated, _data);
                try {
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public String getPreviousName(int vuid, Account account) throws RemoteException {
                Parcel _data = BinderCall.obtain(DESCRIPTOR);
                _data.writeInt(vuid);
                _data.writeTypedObject(account, 0);
                Parcel _reply = BinderCall.transact(remote, TRANSACTION_getPreviousName, _data);
                try {
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                }
            }
        }
    }
}
