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

/**
 * Process-wide wrapper around IAltAccountManager. Every call adds the caller's id from
 * AltClientImpl.getVuid(). A RemoteException is printed and never rethrown. It becomes null,
 * false, an empty array, or nothing, depending on the return type.
 */
public final class a {
    private static a a_4;
    private IAltAccountManager b;

    public interface b_2 {
        void a(String value);

        void b(String value);

        String c(String value);

        String d(String value);

        String[] a();
    }

    private a() {
    }

    private a(IAltAccountManager manager) {
        this.b = manager;
    }

    /**
     * Returns null until a(IAltAccountManager) has run.
     */
    public static a a() {
        return a_4;
    }

    /**
     * Returns null on remote failure, which looks the same as a key with no stored data.
     */
    public final String a(Account account, String key) {
        try {
            return this.b.getUserData(AltClientImpl.getVuid(), account, key);
        }
        catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void a(Account account, String authTokenType, String authToken) {
        try {
            this.b.setAuthToken(AltClientImpl.getVuid(), account, authTokenType, authToken);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the other void response methods send no result to the response on RemoteException,
     * so the response is not called from here.
     */
    public final void a(IAccountManagerResponse response,
                        Account account, Bundle options, boolean expectActivityLaunch) {
        try {
            this.b.confirmCredentialsAsUser(AltClientImpl.getVuid(),
                    response, account, options, expectActivityLaunch);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void a(IAccountManagerResponse response, Account account,
                        String newName) {
        try {
            this.b.renameAccount(AltClientImpl.getVuid(), response,
                    account, newName);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void a(IAccountManagerResponse response,
                        Account account, String authTokenType, boolean expectActivityLaunch, Bundle options) {
        try {
            this.b.updateCredentials(AltClientImpl.getVuid(), response,
                    account, authTokenType, expectActivityLaunch, options);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void a(
            IAccountManagerResponse response, Account account, String authTokenType,
            boolean notifyOnAuthFailure, boolean expectActivityLaunch, Bundle options) {
        try {
            this.b.getAuthToken(AltClientImpl.getVuid(), response,
                    account, authTokenType, notifyOnAuthFailure, expectActivityLaunch, options);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void a(IAccountManagerResponse response,
                        Account account, boolean expectActivityLaunch) {
        try {
            this.b.removeAccountAsUser(AltClientImpl.getVuid(), response,
                    account, expectActivityLaunch);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void a(IAccountManagerResponse response, Account account,
                        String[] features) {
        try {
            this.b.hasFeatures(AltClientImpl.getVuid(), response,
                    account, features);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void a(IAccountManagerResponse response, String accountType,
                        String authTokenType) {
        try {
            this.b.getAuthTokenLabel(AltClientImpl.getVuid(), response,
                    accountType, authTokenType);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void a(IAccountManagerResponse response, String accountType,
                        String authTokenType, String[] requiredFeatures, boolean expectActivityLaunch, Bundle options) {
        try {
            this.b.addAccount(AltClientImpl.getVuid(), response,
                    accountType, authTokenType, requiredFeatures, expectActivityLaunch, options);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void a(IAccountManagerResponse response, String accountType,
                        boolean expectActivityLaunch) {
        try {
            this.b.editProperties(AltClientImpl.getVuid(), response,
                    accountType, expectActivityLaunch);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void a(IAccountManagerResponse response,
                        String accountType, String[] features) {
        try {
            this.b.getAccountsByFeatures(AltClientImpl.getVuid(),
                    response, accountType, features);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void a(String accountType, String authToken) {
        try {
            this.b.invalidateAuthToken(AltClientImpl.getVuid(), accountType, authToken);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks only the account type, so every account of a managed type counts as managed. Throws
     * NullPointerException if the account is null.
     */
    public final boolean a(Account account) {
        return a(account.type);
    }

    /**
     * Returns false on remote failure, so the caller cannot tell a failed call from a refused add.
     */
    public final boolean a(Account account, String password, Bundle extras) {
        try {
            return this.b.addAccountExplicitly(AltClientImpl.getVuid(), account, password,
                    extras);
        }
        catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns false on remote failure, the same value as "not managed".
     */
    public final boolean a(String accountType) {
        try {
            return this.b.isManagedAccount(AltClientImpl.getVuid(), accountType);
        }
        catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public final String b(Account account) {
        try {
            return this.b.getPassword(AltClientImpl.getVuid(), account);
        }
        catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final String b(Account account, String authTokenType) {
        try {
            return this.b.peekAuthToken(AltClientImpl.getVuid(), account, authTokenType);
        }
        catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void b(Account account, String key, String value) {
        try {
            this.b.setUserData(AltClientImpl.getVuid(), account, key, value);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * On failure this returns an empty array rather than null. Callers can loop over the failure
     * result without a null check.
     */
    public final AuthenticatorDescription[] b() {
        try {
            return this.b.getManagedAuthenticatorTypesAsUser(AltClientImpl.getVuid());
        }
        catch (RemoteException e) {
            e.printStackTrace();
            return new AuthenticatorDescription[0];
        }
    }

    /**
     * On failure this returns an empty array, the same as no accounts of that type.
     */
    public final AccountWrapper[] b(String accountType) {
        try {
            return this.b.getAccountsDetail(AltClientImpl.getVuid(), accountType);
        }
        catch (RemoteException e) {
            e.printStackTrace();
            return new AccountWrapper[0];
        }
    }

    public final void c(Account account, String password) {
        try {
            this.b.setPassword(AltClientImpl.getVuid(), account, password);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false on remote failure, the same value as a removal that did not happen.
     */
    public final boolean c(Account account) {
        try {
            return this.b.removeAccountExplicitly(AltClientImpl.getVuid(), account);
        }
        catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public final Account[] c(String accountType) {
        try {
            return this.b.getAccounts(AltClientImpl.getVuid(), accountType);
        }
        catch (RemoteException e) {
            e.printStackTrace();
            return new Account[0];
        }
    }

    public final void d(Account account) {
        try {
            this.b.clearPassword(AltClientImpl.getVuid(), account);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final boolean e(Account account) {
        try {
            return this.b.accountAuthenticated(AltClientImpl.getVuid(), account);
        }
        catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public final String f(Account account) {
        try {
            return this.b.getPreviousName(AltClientImpl.getVuid(), account);
        }
        catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads with no variant and no callback, so success and failure are not reported.
     */
    public static void a(Context context, String name) {
        a(context, name, null, null);
    }

    private static void a(Context context, String name, String variant, ReLinker.LoadListener callback) {
        ReLinker.loadLibrary(context, name, variant, callback);
    }

    /**
     * The first call creates the instance and later calls are ignored, even when they pass a
     * different manager. If the argument is null, b stays null and every account call throws
     * NullPointerException.
     */
    public static void a(IAltAccountManager manager) {
        if (a_4 == null) {
            a_4 = new a(manager);
        }
    }

    public interface a_2 {
        void a(Context context, String[] names, String name, File file, ReLinkerInstance instance);
    }

    public interface d {
        void a(String message);
    }
}
