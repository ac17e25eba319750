package com.melvabex.sandbox.s.acc;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.IAccountManagerResponse;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.Xml;

import com.melvabex.sandbox.s.service.AltActivityManager;
import com.melvabex.sandbox.s.service.AltPackageManager;
import com.melvabex.sandbox.utilities.MyUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Account manager of the sandbox: keeps each virtual user's accounts (password, user data, auth
 * tokens) in one file and talks to the authenticators that sandbox packages declare.
 */
public final class AltAccountManager extends IAltAccountManager.Stub {
    private static final String ACCOUNTS_FILE = "accounts.dat";
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private final Context context;
    private final AltActivityManager activityManager;
    private final AltPackageManager packageManager;
    private final IAccountParser parser = new PackageAccountParser();
    private final SparseArray<List<AccountRecord>> accountsByUser = new SparseArray<>();

    static final class AccountRecord {
        Account account;
        String password;
        String previousName;
        Bundle userData = new Bundle();
        Bundle authTokens = new Bundle();
    }

    public AltAccountManager(Context context, AltActivityManager activityManager, AltPackageManager packageManager) {
        this.context = context;
        this.activityManager = activityManager;
        this.packageManager = packageManager;
    }

    public void systemReady() {
        synchronized (accountsByUser) {
            accountsByUser.clear();
            Parcel parcel = readParcel(new File(context.getFilesDir(), ACCOUNTS_FILE));
            if (parcel == null) {
                return;
            }
            try {
                for (int users = parcel.readInt(); users > 0; users--) {
                    int vuid = parcel.readInt();
                    List<AccountRecord> records = new ArrayList<>();
                    for (int count = parcel.readInt(); count > 0; count--) {
                        AccountRecord record = new AccountRecord();
                        record.account = new Account(parcel.readString(), parcel.readString());
                        record.password = parcel.readString();
                        record.previousName = parcel.readString();
                        record.userData = parcel.readBundle(getClass().getClassLoader());
                        record.authTokens = parcel.readBundle(getClass().getClassLoader());
                        records.add(record);
                    }
                    accountsByUser.put(vuid, records);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                parcel.recycle();
            }
        }
    }

    /**
     * The parcel stored in the file, positioned at its start; null when there is none.
     */
    static Parcel readParcel(File file) {
        if (!file.exists()) {
            return null;
        }
        try {
            byte[] bytes = MyUtils.readFromFile(file);
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return parcel;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the parcel in the file and recycles it.
     */
    static void writeParcel(File file, Parcel parcel) {
        try {
            MyUtils.writeToFile(file, parcel.marshall());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parcel.recycle();
        }
    }

    private void save() {
        Parcel parcel = Parcel.obtain();
        synchronized (accountsByUser) {
            parcel.writeInt(accountsByUser.size());
            for (int i = 0; i < accountsByUser.size(); i++) {
                parcel.writeInt(accountsByUser.keyAt(i));
                List<AccountRecord> records = accountsByUser.valueAt(i);
                parcel.writeInt(records.size());
                for (AccountRecord record : records) {
                    parcel.writeString(record.account.name);
                    parcel.writeString(record.account.type);
                    parcel.writeString(record.password);
                    parcel.writeString(record.previousName);
                    parcel.writeBundle(record.userData);
                    parcel.writeBundle(record.authTokens);
                }
            }
            writeParcel(new File(context.getFilesDir(), ACCOUNTS_FILE), parcel);
        }
    }

    private AccountRecord findRecord(int vuid, Account account) {
        List<AccountRecord> records = accountsByUser.get(vuid);
        if (records != null && account != null) {
            for (AccountRecord record : records) {
                if (record.account.equals(account)) {
                    return record;
                }
            }
        }
        return null;
    }

    private void notifyAccountsChanged(int vuid) {
        activityManager.sendBroadcastAsUser(vuid, new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
    }

    /**
     * The authenticators declared by the packages of one virtual user, by account type.
     */
    private Map<String, AuthenticatorInfo> getAuthenticators(int vuid) {
        Map<String, AuthenticatorInfo> result = new HashMap<>();
        for (ServiceInfo serviceInfo : queryServices(packageManager, vuid, AccountManager.ACTION_AUTHENTICATOR_INTENT)) {
            TypedArray sa = readServiceXml(context, parser, serviceInfo, AccountManager.AUTHENTICATOR_META_DATA_NAME,
                    "account-authenticator", com.android.internal.R.styleable.AccountAuthenticator);
            if (sa == null) {
                continue;
            }
            String accountType = sa.getString(com.android.internal.R.styleable.AccountAuthenticator_accountType);
            AuthenticatorDescription desc = new AuthenticatorDescription(accountType, serviceInfo.packageName,
                    sa.getResourceId(com.android.internal.R.styleable.AccountAuthenticator_label, 0),
                    sa.getResourceId(com.android.internal.R.styleable.AccountAuthenticator_icon, 0),
                    sa.getResourceId(com.android.internal.R.styleable.AccountAuthenticator_smallIcon, 0),
                    sa.getResourceId(com.android.internal.R.styleable.AccountAuthenticator_accountPreferences, 0),
                    sa.getBoolean(com.android.internal.R.styleable.AccountAuthenticator_customTokens, false));
            sa.recycle();
            if (!TextUtils.isEmpty(accountType)) {
                result.put(accountType, new AuthenticatorInfo(desc, serviceInfo));
            }
        }
        return result;
    }

    /**
     * The services of the user's sandbox packages that answer the action, with their meta-data.
     */
    static List<ServiceInfo> queryServices(AltPackageManager packageManager, int vuid, String action) {
        List<ServiceInfo> result = new ArrayList<>();
        try {
            List<ResolveInfo> services = packageManager.queryPluginIntentServices(vuid, null, new Intent(action), null,
                    PackageManager.GET_META_DATA);
            if (services != null) {
                for (ResolveInfo resolveInfo : services) {
                    result.add(resolveInfo.serviceInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The attributes of the root tag of the XML a service names under metaName, or null when it
     * names none or the root is not rootTag. The caller recycles the result.
     */
    static TypedArray readServiceXml(Context context, IAccountParser parser, ServiceInfo serviceInfo, String metaName,
                                     String rootTag, int[] attrs) {
        try (XmlResourceParser xml = parser.loadXmlMetaData(context, serviceInfo, metaName)) {
            if (xml == null) {
                return null;
            }
            int type;
            while ((type = xml.next()) != XmlPullParser.END_DOCUMENT && type != XmlPullParser.START_TAG) {
            }
            if (!rootTag.equals(xml.getName())) {
                return null;
            }
            return parser.getResourcesForApplication(context, serviceInfo.applicationInfo)
                    .obtainAttributes(Xml.asAttributeSet(xml), attrs);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static final class AuthenticatorInfo {
        final AuthenticatorDescription desc;
        final ServiceInfo serviceInfo;

        AuthenticatorInfo(AuthenticatorDescription desc, ServiceInfo serviceInfo) {
            this.desc = desc;
            this.serviceInfo = serviceInfo;
        }
    }

    static Bundle accountBundle(Account account) {
        Bundle bundle = new Bundle();
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        return bundle;
    }

    private static void sendResult(IAccountManagerResponse response, Bundle result) {
        if (response != null) {
            try {
                response.onResult(result);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When Google Play services start for a user that already has a Google account, they are told
     * the accounts changed so they check in with it.
     */
    public void checkInGooglePlay(int vuid) {
        if (getAccounts(vuid, GOOGLE_ACCOUNT_TYPE).length > 0) {
            notifyAccountsChanged(vuid);
        }
    }

    @Override
    public Account[] getAccounts(int vuid, String accountType) {
        List<Account> result = new ArrayList<>();
        synchronized (accountsByUser) {
            List<AccountRecord> records = accountsByUser.get(vuid);
            if (records != null) {
                for (AccountRecord record : records) {
                    if (accountType == null || accountType.equals(record.account.type)) {
                        result.add(record.account);
                    }
                }
            }
        }
        return result.toArray(new Account[0]);
    }

    @Override
    public AccountWrapper[] getAccountsDetail(int vuid, String accountType) {
        Account[] accounts = getAccounts(vuid, accountType);
        AccountWrapper[] result = new AccountWrapper[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            result[i] = new AccountWrapper(accounts[i]);
        }
        return result;
    }

    @Override
    public boolean addAccountExplicitly(int vuid, Account account, String password, Bundle extras) {
        synchronized (accountsByUser) {
            if (account == null || findRecord(vuid, account) != null) {
                return false;
            }
            AccountRecord record = new AccountRecord();
            record.account = account;
            record.password = password;
            if (extras != null) {
                for (String key : extras.keySet()) {
                    record.userData.putString(key, extras.getString(key));
                }
            }
            List<AccountRecord> records = accountsByUser.get(vuid);
            if (records == null) {
                records = new ArrayList<>();
                accountsByUser.put(vuid, records);
            }
            records.add(record);
        }
        save();
        notifyAccountsChanged(vuid);
        activityManager.onNewAccountAdded(account.type);
        return true;
    }

    @Override
    public boolean removeAccountExplicitly(int vuid, Account account) {
        synchronized (accountsByUser) {
            AccountRecord record = findRecord(vuid, account);
            if (record == null) {
                return false;
            }
            accountsByUser.get(vuid).remove(record);
        }
        save();
        notifyAccountsChanged(vuid);
        return true;
    }

    @Override
    public boolean accountAuthenticated(int vuid, Account account) {
        synchronized (accountsByUser) {
            return findRecord(vuid, account) != null;
        }
    }

    @Override
    public String getPassword(int vuid, Account account) {
        synchronized (accountsByUser) {
            AccountRecord record = findRecord(vuid, account);
            return record != null ? record.password : null;
        }
    }

    @Override
    public void setPassword(int vuid, Account account, String password) {
        synchronized (accountsByUser) {
            AccountRecord record = findRecord(vuid, account);
            if (record == null) {
                return;
            }
            record.password = password;
            // A new password makes the tokens obtained with the old one stale.
            record.authTokens.clear();
        }
        save();
    }

    @Override
    public void clearPassword(int vuid, Account account) {
        setPassword(vuid, account, null);
    }

    @Override
    public String getUserData(int vuid, Account account, String key) {
        synchronized (accountsByUser) {
            AccountRecord record = findRecord(vuid, account);
            return record != null ? record.userData.getString(key) : null;
        }
    }

    @Override
    public void setUserData(int vuid, Account account, String key, String value) {
        synchronized (accountsByUser) {
            AccountRecord record = findRecord(vuid, account);
            if (record == null) {
                return;
            }
            record.userData.putString(key, value);
        }
        save();
    }

    @Override
    public String peekAuthToken(int vuid, Account account, String authTokenType) {
        synchronized (accountsByUser) {
            AccountRecord record = findRecord(vuid, account);
            return record != null ? record.authTokens.getString(authTokenType) : null;
        }
    }

    @Override
    public void setAuthToken(int vuid, Account account, String authTokenType, String authToken) {
        synchronized (accountsByUser) {
            AccountRecord record = findRecord(vuid, account);
            if (record == null) {
                return;
            }
            record.authTokens.putString(authTokenType, authToken);
        }
        save();
    }

    @Override
    public void invalidateAuthToken(int vuid, String accountType, String authToken) {
        boolean changed = false;
        synchronized (accountsByUser) {
            List<AccountRecord> records = accountsByUser.get(vuid);
            if (records != null && authToken != null) {
                for (AccountRecord record : records) {
                    if (!record.account.type.equals(accountType)) {
                        continue;
                    }
                    Iterator<String> keys = record.authTokens.keySet().iterator();
                    while (keys.hasNext()) {
                        if (authToken.equals(record.authTokens.getString(keys.next()))) {
                            keys.remove();
                            changed = true;
                        }
                    }
                }
            }
        }
        if (changed) {
            save();
        }
    }

    @Override
    public String getPreviousName(int vuid, Account account) {
        synchronized (accountsByUser) {
            AccountRecord record = findRecord(vuid, account);
            return record != null ? record.previousName : null;
        }
    }

    @Override
    public void renameAccount(int vuid, IAccountManagerResponse response, Account account, String newName) {
        Account renamed = new Account(newName, account.type);
        synchronized (accountsByUser) {
            AccountRecord record = findRecord(vuid, account);
            if (record == null || findRecord(vuid, renamed) != null) {
                renamed = account;
            } else {
                record.previousName = account.name;
                record.account = renamed;
            }
        }
        if (renamed != account) {
            save();
            notifyAccountsChanged(vuid);
        }
        sendResult(response, accountBundle(renamed));
    }

    @Override
    public boolean isManagedAccount(int vuid, String accountType) {
        return getAuthenticators(vuid).containsKey(accountType);
    }

    @Override
    public AuthenticatorDescription[] getManagedAuthenticatorTypesAsUser(int vuid) {
        List<AuthenticatorDescription> result = new ArrayList<>();
        for (AuthenticatorInfo info : getAuthenticators(vuid).values()) {
            result.add(info.desc);
        }
        return result.toArray(new AuthenticatorDescription[0]);
    }

    @Override
    public void getAuthToken(final int vuid, IAccountManagerResponse response, final Account account, final String authTokenType,
                             boolean notifyOnAuthFailure, boolean expectActivityLaunch, final Bundle options) {
        AuthenticatorInfo info = getAuthenticators(vuid).get(account.type);
        final boolean customTokens = info != null && info.desc.customTokens;
        if (!customTokens) {
            String token = peekAuthToken(vuid, account, authTokenType);
            if (token != null) {
                Bundle result = accountBundle(account);
                result.putString(AccountManager.KEY_AUTHTOKEN, token);
                sendResult(response, result);
                return;
            }
        }
        new Session(vuid, response, account.type, expectActivityLaunch) {
            @Override
            void run() throws RemoteException {
                authenticator.getAuthToken(this, account, authTokenType, options);
            }

            @Override
            Bundle onAuthenticatorResult(Bundle result) {
                String token = result.getString(AccountManager.KEY_AUTHTOKEN);
                if (token != null && !customTokens) {
                    setAuthToken(vuid, account, authTokenType, token);
                }
                return result;
            }
        }.bind();
    }

    @Override
    public void addAccount(int vuid, IAccountManagerResponse response, String accountType, final String authTokenType,
                           final String[] requiredFeatures, boolean expectActivityLaunch, final Bundle options) {
        new Session(vuid, response, accountType, expectActivityLaunch) {
            @Override
            void run() throws RemoteException {
                authenticator.addAccount(this, accountType, authTokenType, requiredFeatures, options);
            }
        }.bind();
    }

    @Override
    public void confirmCredentialsAsUser(int vuid, IAccountManagerResponse response, final Account account, final Bundle options,
                                         boolean expectActivityLaunch) {
        new Session(vuid, response, account.type, expectActivityLaunch) {
            @Override
            void run() throws RemoteException {
                authenticator.confirmCredentials(this, account, options);
            }
        }.bind();
    }

    @Override
    public void updateCredentials(int vuid, IAccountManagerResponse response, final Account account, final String authTokenType,
                                  boolean expectActivityLaunch, final Bundle options) {
        new Session(vuid, response, account.type, expectActivityLaunch) {
            @Override
            void run() throws RemoteException {
                authenticator.updateCredentials(this, account, authTokenType, options);
            }
        }.bind();
    }

    @Override
    public void hasFeatures(int vuid, IAccountManagerResponse response, final Account account, final String[] features) {
        new Session(vuid, response, account.type, false) {
            @Override
            void run() throws RemoteException {
                authenticator.hasFeatures(this, account, features);
            }
        }.bind();
    }

    @Override
    public void getAuthTokenLabel(int vuid, IAccountManagerResponse response, String accountType, final String authTokenType) {
        new Session(vuid, response, accountType, false) {
            @Override
            void run() throws RemoteException {
                authenticator.getAuthTokenLabel(this, authTokenType);
            }
        }.bind();
    }

    @Override
    public void editProperties(int vuid, IAccountManagerResponse response, String accountType, boolean expectActivityLaunch) {
        new Session(vuid, response, accountType, expectActivityLaunch) {
            @Override
            void run() throws RemoteException {
                authenticator.editProperties(this, accountType);
            }
        }.bind();
    }

    @Override
    public void removeAccountAsUser(final int vuid, IAccountManagerResponse response, final Account account, boolean expectActivityLaunch) {
        new Session(vuid, response, account.type, expectActivityLaunch) {
            @Override
            void run() throws RemoteException {
                authenticator.getAccountRemovalAllowed(this, account);
            }

            @Override
            Bundle onAuthenticatorResult(Bundle result) {
                if (result.containsKey(AccountManager.KEY_BOOLEAN_RESULT) && !result.containsKey(AccountManager.KEY_INTENT)
                        && result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT)) {
                    removeAccountExplicitly(vuid, account);
                }
                return result;
            }
        }.bind();
    }

    @Override
    public void getAccountsByFeatures(int vuid, IAccountManagerResponse response, String accountType, final String[] features) {
        final Account[] accounts = getAccounts(vuid, accountType);
        if (features == null || features.length == 0 || accounts.length == 0) {
            Bundle result = new Bundle();
            result.putParcelableArray(AccountManager.KEY_ACCOUNTS, accounts);
            sendResult(response, result);
            return;
        }
        // Asks the authenticator about each account in turn and answers with those that have all
        // the features.
        new Session(vuid, response, accountType, false) {
            private int index;
            private final List<Account> matches = new ArrayList<>();

            @Override
            void run() throws RemoteException {
                authenticator.hasFeatures(this, accounts[index], features);
            }

            @Override
            Bundle onAuthenticatorResult(Bundle result) {
                if (result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT, false)) {
                    matches.add(accounts[index]);
                }
                if (++index < accounts.length) {
                    try {
                        run();
                        return null;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putParcelableArray(AccountManager.KEY_ACCOUNTS, matches.toArray(new Parcelable[0]));
                return bundle;
            }
        }.bind();
    }

    /**
     * One request to an authenticator service of the sandbox: binds it, runs the call and hands
     * its answer to the caller's response, then unbinds.
     */
    private abstract class Session extends IAccountAuthenticatorResponse.Stub implements ServiceConnection {
        final int vuid;
        final String accountType;
        final boolean expectActivityLaunch;
        private IAccountManagerResponse response;
        private boolean bound;
        IAccountAuthenticator authenticator;

        Session(int vuid, IAccountManagerResponse response, String accountType, boolean expectActivityLaunch) {
            this.vuid = vuid;
            this.response = response;
            this.accountType = accountType;
            this.expectActivityLaunch = expectActivityLaunch;
        }

        abstract void run() throws RemoteException;

        /**
         * The answer passed to the caller, or null while the session goes on.
         */
        Bundle onAuthenticatorResult(Bundle result) {
            return result;
        }

        final void bind() {
            AuthenticatorInfo info = getAuthenticators(vuid).get(accountType);
            if (info == null) {
                onError(AccountManager.ERROR_CODE_BAD_ARGUMENTS, "unknown account type " + accountType);
                return;
            }
            Intent intent = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT);
            intent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
            bound = true;
            if (!activityManager.bindServiceAsUser(vuid, info.serviceInfo, intent, this, Context.BIND_AUTO_CREATE)) {
                bound = false;
                onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, "cannot bind authenticator of " + accountType);
            }
        }

        private IAccountManagerResponse finish() {
            IAccountManagerResponse result;
            synchronized (this) {
                result = response;
                response = null;
                if (bound) {
                    bound = false;
                    try {
                        activityManager.getContext().unbindService(this);
                    } catch (Exception ignored) {
                    }
                }
                authenticator = null;
            }
            return result;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            authenticator = IAccountAuthenticator.Stub.asInterface(service);
            try {
                run();
            } catch (RemoteException e) {
                onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, "remote exception");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, "disconnected");
        }

        @Override
        public void onResult(Bundle result) {
            if (result == null) {
                onError(AccountManager.ERROR_CODE_INVALID_RESPONSE, "null bundle");
                return;
            }
            if (result.containsKey(AccountManager.KEY_INTENT) && !expectActivityLaunch) {
                onError(AccountManager.ERROR_CODE_BAD_REQUEST, "an activity launch is needed");
                return;
            }
            Bundle answer = onAuthenticatorResult(result);
            if (answer != null) {
                sendResult(finish(), answer);
            }
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            IAccountManagerResponse target = finish();
            if (target != null) {
                try {
                    target.onError(errorCode, errorMessage);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
