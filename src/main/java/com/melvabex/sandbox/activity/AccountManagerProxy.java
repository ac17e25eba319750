/*
 * Wraps an IAltAccountManager so that each account operation is forwarded with the value of
 * AltClientImpl.getVuid() as its first argument, and a RemoteException is printed and swallowed
 * instead of thrown. Methods that return a value fall back to null, false or an empty array when
 * the remote call fails. Methods that take an IAccountManagerResponse return nothing and leave the
 * result to that response. One shared instance is created through setManager and read through
 * getInstance. Two static helpers resolve an activity's SearchableInfo by following
 * default_searchable meta-data and then parsing the searchable XML through a reflective call.
 */
package com.melvabex.sandbox.activity;

import android.accounts.Account;
import android.accounts.AuthenticatorDescription;
import android.accounts.IAccountManagerResponse;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.RemoteException;

import com.melvabex.sandbox.c.client.AltClientImpl;
import com.melvabex.sandbox.s.acc.AccountWrapper;
import com.melvabex.sandbox.s.acc.IAltAccountManager;

public final class AccountManagerProxy {

    /**
     * Only the private constructor sets this, and every forwarding method dereferences it without
     * a check, so it must be non-null before any of them runs.
     */
    private IAltAccountManager accountManager;

    public AccountManagerProxy() {
    }

    private AccountManagerProxy(IAltAccountManager manager) {
        this.accountManager = manager;
    }

    /**
     * Stays null until setManager runs for the first time.
     */
    private static AccountManagerProxy instance;

    /**
     * Returns null both when the key has no value and when the remote call fails, so a caller
     * cannot tell the two cases apart.
     */
    private String getUserData(Account account, String key){
        String ret;
        try {
            ret = accountManager.getUserData(AltClientImpl.getVuid(), account, key);
        } catch (RemoteException e) {
            ret = null;
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * A failed call is only logged, so the caller gets no sign that the token was not stored.
     */
    private void setAuthToken(Account account, String authTokenType, String authToken){
        try {
            accountManager.setAuthToken(AltClientImpl.getVuid(), account, authTokenType, authToken);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * The outcome arrives through response rather than a return value, and the catch block does
     * not notify response, so a failed call leaves it with no reply from this side.
     */
    private void confirmCredentials(IAccountManagerResponse response, Account account, Bundle bundle, boolean flag){
        try {
            accountManager.confirmCredentialsAsUser(AltClientImpl.getVuid(), response, account, bundle, flag);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void renameAccount(IAccountManagerResponse response, Account account, String newName){
        try {
            accountManager.renameAccount(AltClientImpl.getVuid(), response, account, newName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void updateCredentials(IAccountManagerResponse response, Account account, String authTokenType, boolean flag, Bundle bundle){
        try {
            accountManager.updateCredentials(AltClientImpl.getVuid(), response, account, authTokenType, flag, bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both booleans are passed by position, so their order here must match the remote getAuthToken
     * signature.
     */
    private void getAuthToken(IAccountManagerResponse response, Account account, String authTokenType, boolean flag1, boolean flag2, Bundle bundle){
        try {
            accountManager.getAuthToken(AltClientImpl.getVuid(), response, account, authTokenType, flag1, flag2, bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void removeAccountAsUser(IAccountManagerResponse response, Account account, boolean flag){
        try {
            accountManager.removeAccountAsUser(AltClientImpl.getVuid(), response, account, flag);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void hasFeatures(IAccountManagerResponse response, Account account, String[] features){
        try {
            accountManager.hasFeatures(AltClientImpl.getVuid(), response, account, features);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void getAuthTokenLabel(IAccountManagerResponse response, String accountType, String authTokenType){
        try {
            accountManager.getAuthTokenLabel(AltClientImpl.getVuid(), response, accountType, authTokenType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void addAccount(IAccountManagerResponse response, String accountType, String authTokenType, String[] features, boolean flag, Bundle bundle){
        try {
            accountManager.addAccount(AltClientImpl.getVuid(), response, accountType, authTokenType, features, flag, bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void editProperties(IAccountManagerResponse response, String accountType, boolean flag){
        try {
            accountManager.editProperties(AltClientImpl.getVuid(), response, accountType, flag);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void getAccountsByFeatures(IAccountManagerResponse response, String accountType, String[] features){
        try {
            accountManager.getAccountsByFeatures(AltClientImpl.getVuid(), response, accountType, features);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first call creates the instance, and later calls are ignored even if they pass a
     * different manager, so the first manager given is kept for the life of the class.
     */
    private static void setManager(IAltAccountManager manager) {
        if(instance ==null){
            instance = new AccountManagerProxy(manager);
        }
    }

    /**
     * Returns null if setManager has not run yet.
     */
    private static AccountManagerProxy getInstance() {
        return instance;
    }

    private void invalidateAuthToken(String accountType, String authToken){
        try {
            accountManager.invalidateAuthToken(AltClientImpl.getVuid(), accountType, authToken);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks by account type through isManagedAccount, so every account of a managed type counts
     * as managed, and account must be non-null.
     */
    private boolean isManaged(Account account){
        return isManagedAccount(account.type);
    }

    /**
     * Returns false both when the remote side refuses the account and when the call fails.
     */
    private boolean addAccountExplicitly(Account account, String password, Bundle bundle){
        boolean ret;
        try {
            ret = accountManager.addAccountExplicitly(AltClientImpl.getVuid(), account, password, bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }

    private boolean isManagedAccount(String accountType){
        boolean ret;
        try {
            ret = accountManager.isManagedAccount(AltClientImpl.getVuid(), accountType);
        } catch (RemoteException e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }

    private String getPassword(Account account) {
        String password;
        try {
            password = accountManager.getPassword(AltClientImpl.getVuid(), account);
        } catch (RemoteException e) {
            e.printStackTrace();
            password = null;
        }

        return password;
    }

    private String peekAuthToken(Account account, String authTokenType){
        String authToken;
        try {
            authToken = accountManager.peekAuthToken(AltClientImpl.getVuid(), account, authTokenType);
        } catch (RemoteException e) {
            e.printStackTrace();
            authToken = null;
        }
        return authToken;
    }

    private void setUserData(Account account, String key, String value){
        try {
            accountManager.setUserData(AltClientImpl.getVuid(), account, key, value);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty array rather than null on failure, so callers can iterate over the result
     * without a null check.
     */
    private AuthenticatorDescription[] getManagedAuthenticatorTypes(){
        AuthenticatorDescription[] authenticatorTypes;
        try {
            authenticatorTypes = accountManager.getManagedAuthenticatorTypesAsUser(AltClientImpl.getVuid());
        } catch (RemoteException e) {
            e.printStackTrace();
            authenticatorTypes = new AuthenticatorDescription[0];
        }

        return authenticatorTypes;
    }

    /**
     * A failure gives an empty array, which looks the same as a type that has no accounts.
     */
    private AccountWrapper[] getAccountsDetail(String accountType){
        AccountWrapper[] accounts;
        try {
            accounts = accountManager.getAccountsDetail(AltClientImpl.getVuid(), accountType);
        } catch (RemoteException e) {
            e.printStackTrace();
            accounts = new AccountWrapper[0];
        }

        return accounts;
    }

    private void setPassword(Account account, String password){
        try {
            accountManager.setPassword(AltClientImpl.getVuid(), account, password);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private boolean removeAccountExplicitly(Account account){
        boolean ret;
        try {
            ret = accountManager.removeAccountExplicitly(AltClientImpl.getVuid(), account);
        } catch (RemoteException e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }

    /**
     * Like getAccountsDetail, this yields an empty array on failure, so an error reads as no
     * accounts of accountType.
     */
    private Account[] getAccounts(String accountType){
        Account[] accounts;
        try {
            accounts = accountManager.getAccounts(AltClientImpl.getVuid(), accountType);
        } catch (RemoteException e) {
            e.printStackTrace();
            accounts = new Account[0];
        }

        return accounts;
    }

    private void clearPassword(Account account){
        try {
            accountManager.clearPassword(AltClientImpl.getVuid(), account);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the remote accountAuthenticated, and a failure reports false, the same answer as an
     * account that is not authenticated.
     */
    private boolean isAccountAuthenticated(Account account){
        boolean authenticated;
        try {
            authenticated = accountManager.accountAuthenticated(AltClientImpl.getVuid(), account);
        } catch (RemoteException e) {
            e.printStackTrace();
            authenticated = false;
        }

        return authenticated;
    }

    /**
     * Returns null when the remote call fails, which also covers an account that was never
     * renamed.
     */
    private String getPreviousName(Account account){
        String previousName;
        try {
            previousName = accountManager.getPreviousName(AltClientImpl.getVuid(), account);
        } catch (RemoteException e) {
            e.printStackTrace();
            previousName = null;
        }
        return previousName;
    }


    /**
     * Meta-data key that loadSearchableInfo uses to load an activity's searchable XML.
     */
    private static final String searchableMetaKey = "android.app.searchable";
    /**
     * Meta-data key that names the activity to redirect search to. It is read on the activity
     * first and then, at most once, on the application.
     */
    private static final String defaultSearchableMetaKey = "android.app.default_searchable";
    /**
     * When default_searchable holds this value, resolution stops and returns null.
     */
    private static final String wildcard = "*";
    private static final String searchableTag = "searchable";
    private static final String actionKeyTag = "actionkey";

    // Follows the default_searchable meta-data until an activity without it is reached.
    private static SearchableInfo resolveSearchableInfo(ComponentName componentName) {
        SearchableInfo ret = null;
        // Makes sure application-level meta-data is read at most once across all loop passes, so
        // after the first redirect only activity-level meta-data can redirect again.
        boolean appMetaRead = false;
        while (true) {
            // componentName must resolve to an ActivityInfo, because the next line dereferences
            // the result. GET_META_DATA is needed so that metaData is filled in.
            ActivityInfo activityInfo = LocalPackageService.getInstance().getPluginActivityInfo(componentName, PackageManager.GET_META_DATA);
            Bundle metaData = activityInfo.metaData;
            String searchClass = null;
            if (metaData != null) {
                searchClass = metaData.getString(defaultSearchableMetaKey);
            }

            if (searchClass == null && !appMetaRead) {
                appMetaRead = true;
                metaData = activityInfo.applicationInfo.metaData;
                if (metaData != null) {
                    searchClass = metaData.getString(defaultSearchableMetaKey);
                }
            }

            // With no redirect, this activity is the final target, and its own searchable XML
            // decides the result.
            if (searchClass == null) {
                ret = loadSearchableInfo(LocalActivityService.getInstance().getInitialApplication(), activityInfo);
                return ret;
            }

            // The wildcard leaves the loop with ret still null.
            if (searchClass.equals(wildcard)) {
                break;
            }

            String pkg = componentName.getPackageName();
            // A leading dot makes the name relative to the current package. For example, package
            // com.example with value .SearchActivity gives com.example.SearchActivity.
            if (searchClass.charAt(0) == '.') {
                componentName = new ComponentName(pkg, pkg + searchClass);
                continue;
            }

            // Any other value is used as a full class name in the same package, and the loop
            // repeats with that component.
            componentName = new ComponentName(pkg, searchClass);
        }

        return ret;
    }

    /**
     * Returns null when a context for the package named "system" cannot be created or when the
     * activity has no searchable meta-data. Otherwise it returns the info built from that XML.
     */
    private static SearchableInfo loadSearchableInfo(Context context, ActivityInfo activityInfo) {
        SearchableInfo res = null;
        Context systemCxt;
        try {
            systemCxt = context.createPackageContext("system", 0);
        } catch (PackageManager.NameNotFoundException e) {
            Object[] logArgs = new Object[]{AltClientImpl.getVuid()};
            return res;
        }

        // The XML is read with the system context's PackageManager, not the caller's.
        XmlResourceParser parser = activityInfo.loadXmlMetaData(systemCxt.getPackageManager(), searchableMetaKey);
        if (parser != null) {
            ComponentName cn = new ComponentName(activityInfo.packageName, activityInfo.name);
            // Calls SearchableInfo.getActivityMetaData through reflection, using the parser and
            // the activity's component name.
            res = com.melvabex.sandbox.r.android.app.SearchableInfo.getActivityMetaData.invoke(systemCxt, parser, cn);
            // Releases the XML resource once the info has been built.
            parser.close();
        }

        return res;
    }
}
