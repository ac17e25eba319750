/*
 * Forwards account operations to an IAltAccountManager held by one process-wide instance, and also
 * forwards native library loading to ReLinker. setManager must run first: it builds the instance
 * that getInstance hands out and stores the manager that every account method uses. Each account
 * call puts AltClientImpl.getVuid() in front of its own arguments and passes them unchanged to one
 * manager method. When a RemoteException is caught, it is printed and replaced by a fallback: null
 * for strings, false for booleans, an empty array for array results, and nothing for void calls.
 * Any other exception reaches the caller.
 */
package com.getkeepsafe.relinker;

import android.accounts.Account;
import android.accounts.AuthenticatorDescription;
import android.accounts.IAccountManagerResponse;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.melvabex.sandbox.c.client.AltClientImpl;
import com.melvabex.sandbox.s.acc.AccountWrapper;
import com.melvabex.sandbox.s.acc.IAltAccountManager;

import java.io.File;

public final class AccountManagerClient {
    /**
     * Written only by setManager and never cleared by this class; being static, it is shared by
     * every caller in the process.
     */
    private static AccountManagerClient instance;
    /**
     * Assigned only by the constructor; every account method dereferences it without a null check.
     */
    private IAltAccountManager accountManager;

    /**
     * Inside this class the simple name b_2 means this nested interface, which shadows the
     * top-level exception class b_2 of the same package.
     */
    public interface b_2 {
        void a(String value);

        void b(String value);

        String c(String value);

        String d(String value);

        String[] a();
    }

    private AccountManagerClient() {
    }

    private AccountManagerClient(IAltAccountManager manager) {
        this.accountManager = manager;
    }

    /**
     * Returns null until setManager has run.
     */
    public static AccountManagerClient getInstance() {
        return instance;
    }

    /**
     * A caller cannot tell a caught RemoteException, which yields null here, from a null value
     * returned by the manager itself.
     */
    public final String getUserData(Account account, String key) {
        try {
            return this.accountManager.getUserData(AltClientImpl.getVuid(), account, key);
        }
        catch (RemoteException e) {
            // Prints the trace to standard error and then returns the fallback; nothing is
            // rethrown.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Failure is only printed, so the caller gets no signal that the call did not go through.
     */
    public final void setAuthToken(Account account, String authTokenType, String authToken) {
        try {
            this.accountManager.setAuthToken(AltClientImpl.getVuid(), account, authTokenType, authToken);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Results come back only through response, and this method never calls response itself, even
     * when it catches a RemoteException; a caller waiting on response after a failed call hears
     * nothing. The other methods that take a response behave the same way.
     */
    public final void confirmCredentials(IAccountManagerResponse response,
                        Account account, Bundle options, boolean expectActivityLaunch) {
        try {
            this.accountManager.confirmCredentialsAsUser(AltClientImpl.getVuid(),
                    response, account, options, expectActivityLaunch);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void renameAccount(IAccountManagerResponse response, Account account,
                        String newName) {
        try {
            this.accountManager.renameAccount(AltClientImpl.getVuid(), response,
                    account, newName);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method takes expectActivityLaunch before options, while confirmCredentials takes
     * options first; each method passes its arguments on in its own parameter order.
     */
    public final void updateCredentials(IAccountManagerResponse response,
                        Account account, String authTokenType, boolean expectActivityLaunch, Bundle options) {
        try {
            this.accountManager.updateCredentials(AltClientImpl.getVuid(), response,
                    account, authTokenType, expectActivityLaunch, options);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * notifyOnAuthFailure, expectActivityLaunch and options reach the manager in the same order as
     * they are declared here.
     */
    public final void getAuthToken(
            IAccountManagerResponse response, Account account, String authTokenType,
            boolean notifyOnAuthFailure, boolean expectActivityLaunch, Bundle options) {
        try {
            this.accountManager.getAuthToken(AltClientImpl.getVuid(), response,
                    account, authTokenType, notifyOnAuthFailure, expectActivityLaunch, options);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void removeAccountAsUser(IAccountManagerResponse response,
                        Account account, boolean expectActivityLaunch) {
        try {
            this.accountManager.removeAccountAsUser(AltClientImpl.getVuid(), response,
                    account, expectActivityLaunch);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void hasFeatures(IAccountManagerResponse response, Account account,
                        String[] features) {
        try {
            this.accountManager.hasFeatures(AltClientImpl.getVuid(), response,
                    account, features);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void getAuthTokenLabel(IAccountManagerResponse response, String accountType,
                        String authTokenType) {
        try {
            this.accountManager.getAuthTokenLabel(AltClientImpl.getVuid(), response,
                    accountType, authTokenType);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void addAccount(IAccountManagerResponse response, String accountType,
                        String authTokenType, String[] requiredFeatures, boolean expectActivityLaunch, Bundle options) {
        try {
            this.accountManager.addAccount(AltClientImpl.getVuid(), response,
                    accountType, authTokenType, requiredFeatures, expectActivityLaunch, options);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void editProperties(IAccountManagerResponse response, String accountType,
                        boolean expectActivityLaunch) {
        try {
            this.accountManager.editProperties(AltClientImpl.getVuid(), response,
                    accountType, expectActivityLaunch);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void getAccountsByFeatures(IAccountManagerResponse response,
                        String accountType, String[] features) {
        try {
            this.accountManager.getAccountsByFeatures(AltClientImpl.getVuid(),
                    response, accountType, features);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void invalidateAuthToken(String accountType, String authToken) {
        try {
            this.accountManager.invalidateAuthToken(AltClientImpl.getVuid(), accountType, authToken);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads account.type directly, so a null account throws NullPointerException before any remote
     * call, while a remote failure still yields false through isManagedAccount.
     */
    public final boolean isManaged(Account account) {
        return isManagedAccount(account.type);
    }

    /**
     * false is returned both when the manager returns false and when a RemoteException is caught.
     */
    public final boolean addAccountExplicitly(Account account, String password, Bundle extras) {
        try {
            return this.accountManager.addAccountExplicitly(AltClientImpl.getVuid(), account, password,
                    extras);
        }
        catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public final boolean isManagedAccount(String accountType) {
        try {
            return this.accountManager.isManagedAccount(AltClientImpl.getVuid(), accountType);
        }
        catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public final String getPassword(Account account) {
        try {
            return this.accountManager.getPassword(AltClientImpl.getVuid(), account);
        }
        catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final String peekAuthToken(Account account, String authTokenType) {
        try {
            return this.accountManager.peekAuthToken(AltClientImpl.getVuid(), account, authTokenType);
        }
        catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void setUserData(Account account, String key, String value) {
        try {
            this.accountManager.setUserData(AltClientImpl.getVuid(), account, key, value);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The fallback is a new empty array, not null, so after a RemoteException callers can loop
     * over the result without a null check.
     */
    public final AuthenticatorDescription[] getManagedAuthenticatorTypes() {
        try {
            return this.accountManager.getManagedAuthenticatorTypesAsUser(AltClientImpl.getVuid());
        }
        catch (RemoteException e) {
            e.printStackTrace();
            return new AuthenticatorDescription[0];
        }
    }

    /**
     * Same empty-array fallback as getManagedAuthenticatorTypes, here typed as AccountWrapper.
     */
    public final AccountWrapper[] getAccountsDetail(String accountType) {
        try {
            return this.accountManager.getAccountsDetail(AltClientImpl.getVuid(), accountType);
        }
        catch (RemoteException e) {
            e.printStackTrace();
            return new AccountWrapper[0];
        }
    }

    public final void setPassword(Account account, String password) {
        try {
            this.accountManager.setPassword(AltClientImpl.getVuid(), account, password);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final boolean removeAccountExplicitly(Account account) {
        try {
            return this.accountManager.removeAccountExplicitly(AltClientImpl.getVuid(), account);
        }
        catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same empty-array fallback, so a failed remote call looks like an account type with no
     * accounts.
     */
    public final Account[] getAccounts(String accountType) {
        try {
            return this.accountManager.getAccounts(AltClientImpl.getVuid(), accountType);
        }
        catch (RemoteException e) {
            e.printStackTrace();
            return new Account[0];
        }
    }

    public final void clearPassword(Account account) {
        try {
            this.accountManager.clearPassword(AltClientImpl.getVuid(), account);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards to the manager's accountAuthenticated; a caught RemoteException also yields false.
     */
    public final boolean isAccountAuthenticated(Account account) {
        try {
            return this.accountManager.accountAuthenticated(AltClientImpl.getVuid(), account);
        }
        catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public final String getPreviousName(Account account) {
        try {
            return this.accountManager.getPreviousName(AltClientImpl.getVuid(), account);
        }
        catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Passes null for both the variant and the listener to the private overload below.
     */
    public static void loadLibrary(Context context, String name) {
        loadLibrary(context, name, null, null);
    }

    /**
     * Called only from the public overload, which fixes variant and callback to null before
     * handing off to ReLinker.loadLibrary.
     */
    private static void loadLibrary(Context context, String name, String variant, ReLinker.LoadListener callback) {
        ReLinker.loadLibrary(context, name, variant, callback);
    }

    /**
     * The first call creates the instance and later calls are ignored, even when they pass a
     * different manager. If the argument is null, accountManager stays null and every account call
     * throws NullPointerException.
     */
    public static void setManager(IAltAccountManager manager) {
        if (instance == null) {
            instance = new AccountManagerClient(manager);
        }
    }

    public interface a_2 {
        void a(Context context, String[] names, String name, File file, ReLinkerInstance instance);
    }

    public interface d {
        void a(String message);
    }
}
