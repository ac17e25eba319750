/*
 * Wraps an account-manager callback together with its future as a Runnable, so that the callback
 * can be posted to a Handler and run on that handler's thread.
 */
package com.melvabex.sandbox.s.acc;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;

final class AccountCallbackRunnable implements Runnable {
    private AccountManagerCallback callback;
    private AccountManagerFuture future;
    private AccountResultFuture owner;

    AccountCallbackRunnable(AccountManagerCallback callback, AccountManagerFuture future) {
        this.callback = callback;
        this.future = future;
    }

    @Override
    public final void run() {
        callback.run(future);
    }
}
