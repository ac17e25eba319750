package com.melvabex.sandbox.s.acc;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;

import com.melvabex.sandbox.s.service.AltActivityManager;
import com.melvabex.sandbox.utilities.IntentMaker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the system "add account" screen for a virtual app: offers the account types the
 * sandbox's authenticators handle and runs the chosen one's add-account flow for the app's user.
 */
public class AccountActivity extends Activity {
    protected int vuid;
    protected AltAccountManager accountManager;

    public static boolean isAccountIntent(Intent intent) {
        return Settings.ACTION_ADD_ACCOUNT.equals(intent.getAction());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentMaker.DecodedRedirection redirection = IntentMaker.decodeActivityRedirection(getIntent());
        if (redirection == null) {
            finish();
            return;
        }
        vuid = redirection.uid;
        accountManager = AltActivityManager.getInstance(this).getAccountManager();
        start(getIntent());
    }

    /**
     * Runs the request once the app's user is known.
     */
    protected void start(Intent intent) {
        String[] types = intent.getStringArrayExtra(Settings.EXTRA_ACCOUNT_TYPES);
        chooseTypeToAdd(types != null ? Arrays.asList(types) : null, null, null, null);
    }

    /**
     * Adds an account of one of the allowed types (null: any managed type), asking which one when
     * several qualify.
     */
    protected final void chooseTypeToAdd(List<String> allowedTypes, final String authTokenType, final String[] features,
                                         final Bundle options) {
        final List<String> types = new ArrayList<>();
        List<CharSequence> labels = new ArrayList<>();
        PackageManager pm = getPackageManager();
        for (AuthenticatorDescription desc : accountManager.getManagedAuthenticatorTypesAsUser(vuid)) {
            if (allowedTypes == null || allowedTypes.contains(desc.type)) {
                types.add(desc.type);
                CharSequence label = null;
                try {
                    label = pm.getResourcesForApplication(desc.packageName).getText(desc.labelId);
                } catch (Exception ignored) {
                }
                labels.add(label != null ? label : desc.type);
            }
        }
        if (types.isEmpty()) {
            finishWithAccount(null);
        } else if (types.size() == 1) {
            addAccount(types.get(0), authTokenType, features, options);
        } else {
            new AlertDialog.Builder(this)
                    .setItems(labels.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            addAccount(types.get(which), authTokenType, features, options);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finishWithAccount(null);
                        }
                    })
                    .show();
        }
    }

    private void addAccount(final String type, final String authTokenType, final String[] features, final Bundle options) {
        new AccountResultFuture(vuid, this, new Handler(), new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                try {
                    finishWithAccount(future.getResult());
                } catch (Exception e) {
                    finishWithAccount(null);
                }
            }
        }) {
            @Override
            public void startRequest() throws RemoteException {
                accountManager.addAccount(vuid, response, type, authTokenType, features, true, options);
            }
        }.start();
    }

    /**
     * Ends with the added or chosen account's name and type, or cancelled when there is none.
     */
    protected final void finishWithAccount(Bundle account) {
        if (account != null && account.getString(AccountManager.KEY_ACCOUNT_NAME) != null) {
            Intent data = new Intent();
            data.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.getString(AccountManager.KEY_ACCOUNT_NAME));
            data.putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.getString(AccountManager.KEY_ACCOUNT_TYPE));
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
