package com.melvabex.sandbox.s.acc;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.melvabex.sandbox.core.hook.oem.WhiteLists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the system account chooser (AccountManager.newChooseAccountIntent) for a virtual
 * app: lists the user's sandbox accounts the request allows, plus "add account".
 */
public class ChooseTypeAndAccountActivity extends AccountActivity {
    private static final String EXTRA_ALLOWABLE_ACCOUNTS = "allowableAccounts";
    private static final String EXTRA_ALLOWABLE_ACCOUNT_TYPES = "allowableAccountTypes";
    private static final String EXTRA_ADD_ACCOUNT_OPTIONS = "addAccountOptions";
    private static final String EXTRA_ADD_ACCOUNT_REQUIRED_FEATURES = "addAccountRequiredFeatures";
    private static final String EXTRA_ADD_ACCOUNT_AUTH_TOKEN_TYPE = "authTokenType";
    private static final String EXTRA_SELECTED_ACCOUNT = "selectedAccount";
    private static final String EXTRA_ALWAYS_PROMPT_FOR_ACCOUNT = "alwaysPromptForAccount";

    public static boolean isChooseTypeIntent(Intent intent) {
        return intent.getComponent() != null
                && WhiteLists.CHOOSE_ACCOUNT_ACTIVITY.equals(intent.getComponent().getClassName());
    }

    @Override
    protected void start(Intent intent) {
        String[] typeArray = intent.getStringArrayExtra(EXTRA_ALLOWABLE_ACCOUNT_TYPES);
        final List<String> types = typeArray != null ? Arrays.asList(typeArray) : null;
        ArrayList<Account> allowed = intent.getParcelableArrayListExtra(EXTRA_ALLOWABLE_ACCOUNTS);
        final List<Account> accounts = new ArrayList<>();
        for (Account account : accountManager.getAccounts(vuid, null)) {
            if ((types == null || types.contains(account.type)) && (allowed == null || allowed.contains(account))) {
                accounts.add(account);
            }
        }
        final String authTokenType = intent.getStringExtra(EXTRA_ADD_ACCOUNT_AUTH_TOKEN_TYPE);
        final String[] features = intent.getStringArrayExtra(EXTRA_ADD_ACCOUNT_REQUIRED_FEATURES);
        final Bundle options = intent.getBundleExtra(EXTRA_ADD_ACCOUNT_OPTIONS);
        if (accounts.isEmpty()) {
            chooseTypeToAdd(types, authTokenType, features, options);
            return;
        }
        if (accounts.size() == 1 && !intent.getBooleanExtra(EXTRA_ALWAYS_PROMPT_FOR_ACCOUNT, false)) {
            finishWithAccount(AltAccountManager.accountBundle(accounts.get(0)));
            return;
        }
        Account selected = intent.getParcelableExtra(EXTRA_SELECTED_ACCOUNT);
        String[] items = new String[accounts.size() + 1];
        for (int i = 0; i < accounts.size(); i++) {
            items[i] = accounts.get(i).name;
        }
        items[accounts.size()] = getString(com.android.internal.R.string.add_account_button_label);
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(items, accounts.indexOf(selected), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which < accounts.size()) {
                            finishWithAccount(AltAccountManager.accountBundle(accounts.get(which)));
                        } else {
                            chooseTypeToAdd(types, authTokenType, features, options);
                        }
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
