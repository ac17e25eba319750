/*
 * Turns an asynchronous account-manager request into an AccountManagerFuture whose result comes
 * through a binder callback, not from the FutureTask's own Callable. A subclass implements
 * startRequest to issue the remote call, and start runs it and returns this future.
 * AccountResponseHandler then finishes the future by setting the Bundle or an exception or by
 * cancelling. It can also restart the request on retry or launch a returned intent in the
 * activity. When the future completes, done posts the optional callback to the handler, and
 * getResult blocks and maps failures to account-manager exceptions.
 */
package com.melvabex.sandbox.s.acc;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountManagerResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import com.melvabex.sandbox.s.service.AltActivityManager;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class AccountResultFuture extends FutureTask implements AccountManagerFuture {

    /**
     * Together with ERROR_CODE_ABORT and AccountManager.ERROR_CODE_CANCELED, this code makes
     * onError cancel the future instead of storing an exception.
     */
    private static final int ERROR_CODE_CANCEL = 101;
    private static final int ERROR_CODE_ABORT = 100;
    public final int userId;
    public final IAccountManagerResponse response;
    public final Activity activity;
    private Handler handler;
    private AccountManagerCallback<Bundle> callback;


    public AccountResultFuture(int userId, Activity activity, Handler handler, AccountManagerCallback<Bundle> callback) {
        // The task is never run, so this Callable is never reached; the future completes only
        // through set, setException or cancel.
        super(new Callable<Bundle>() {

            @Override
            public Bundle call() throws Exception {
                throw new IllegalStateException("this should never be called");
            }
        });
        this.userId = userId;
        this.handler = handler;
        this.callback = callback;
        this.activity = activity;
        // The binder object that receives the remote outcome and completes this future.
        response = new AccountResponseHandler();
    }

    @Override
    protected void done() {
        // FutureTask calls done once on any completion, including cancel and exception. The
        // handler is used without a null check, so a non-null callback needs a non-null handler.
        if (callback != null) {
            postCallback(handler, callback, this);
        }
    }

    private Bundle getResultWithTimeout(long timeout, TimeUnit unit)
            throws OperationCanceledException, IOException, AuthenticatorException {
        return awaitResult(Long.valueOf(timeout), unit);
    }

    /**
     * A null timeout waits with no limit, which is how getResult() and waitForResult call it.
     */
    private Bundle awaitResult(Long timeout, TimeUnit unit)
            throws OperationCanceledException, IOException, AuthenticatorException {
        try {
            return timeout == null
                    ? (Bundle) get()
                    : (Bundle) get(timeout, unit);
        } catch (CancellationException e) {
            throw new OperationCanceledException();
        } catch (TimeoutException e) {
            // Fall through and cancel.
        } catch (InterruptedException e) {
            // Fall through and cancel.
        } catch (ExecutionException e) {
            // Maps the stored exception to what callers of AccountManagerFuture expect. For
            // example, a RemoteException set by start is checked and is none of the listed types,
            // so it surfaces as IllegalStateException.
            Throwable cause = e.getCause();
            if (cause instanceof IOException) {
                throw (IOException) cause;
            } else if (cause instanceof UnsupportedOperationException) {
                throw new AuthenticatorException(cause);
            } else if (cause instanceof AuthenticatorException) {
                throw (AuthenticatorException) cause;
            } else if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            } else {
                throw new IllegalStateException(cause);
            }
        } finally {
            // After a successful get the task is already done, so this has no effect. After a
            // timeout or interrupt it cancels the request, and control then reaches the
            // OperationCanceledException below.
            cancel(true /* interrupt if running */);
        }
        throw new OperationCanceledException();
    }

    private static void postCallback(Handler handler, AccountManagerCallback<Bundle> callback, AccountManagerFuture<Bundle> future) {
        handler.post(new AccountCallbackRunnable(callback, future));
    }

    /**
     * Unknown codes fall back to AuthenticatorException. A network error becomes an IOException,
     * which awaitResult rethrows unchanged.
     */
    private static Exception createException(int errorCode, String errorMessage) {
        if (errorCode == AccountManager.ERROR_CODE_NETWORK_ERROR) {
            return new IOException(errorMessage);
        } else if (errorCode == AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION) {
            return new UnsupportedOperationException(errorMessage);
        } else if (errorCode == AccountManager.ERROR_CODE_INVALID_RESPONSE) {
            return new AuthenticatorException(errorMessage);
        } else if (errorCode == AccountManager.ERROR_CODE_BAD_ARGUMENTS) {
            return new IllegalArgumentException(errorMessage);
        } else {
            return new AuthenticatorException(errorMessage);
        }
    }

    private Bundle waitForResult() throws OperationCanceledException, IOException, AuthenticatorException {
        return awaitResult(null, null);
    }

    public abstract void startRequest() throws RemoteException;

    protected final void setBundleResult(Bundle result) {
        super.set(result);
    }

    /**
     * A failed remote call is stored as the future's exception rather than thrown, so the caller
     * sees it only from getResult.
     */
    public final AccountManagerFuture<Bundle> start() {
        try {
            startRequest();
        } catch (RemoteException e) {
            setException(e);
        }
        return this;
    }

    @Override
    public Object getResult() throws OperationCanceledException, IOException, AuthenticatorException {
        return awaitResult(null, null);
    }

    @Override
    public Object getResult(long timeout, TimeUnit unit) throws OperationCanceledException, IOException, AuthenticatorException {
        return awaitResult(timeout, unit);
    }

    /**
     * Routes through setBundleResult, which calls super.set, so this override never recurses into
     * itself.
     */
    @Override
    protected void set(Object result) {
        setBundleResult((Bundle) result);
    }

    final class AccountResponseHandler extends IAccountManagerResponse.Stub {
        private AccountResultFuture owner;

        private AccountResponseHandler() {
            owner = AccountResultFuture.this;
        }

        @Override
        public final void onError(int errorCode, String errorMessage) {
            // After a cancel, getResult throws OperationCanceledException.
            if ((errorCode == AccountManager.ERROR_CODE_CANCELED) || (errorCode == ERROR_CODE_ABORT) || (errorCode == ERROR_CODE_CANCEL)) {
                owner.cancel(true /* interrupt if running */);
            } else {
                owner.setException(createException(errorCode, errorMessage));
            }
        }

        @Override
        public final void onResult(Bundle result) {
            // When an intent is returned and an activity is available, the intent is launched for
            // this user and the future stays pending. With an intent but no activity, control
            // falls to the retry check and then completes with the bundle as is.
            Intent intent = result.getParcelable("intent");
            if ((intent != null) && (owner.activity != null)) {
                AltActivityManager.getInstance(owner.activity).startActivityAsUser(owner.userId, intent);
            } else if (result.getBoolean("retry")) {
                try {
                    // A retry reissues the same request; the outcome arrives again through this
                    // handler.
                    owner.startRequest();
                } catch (RemoteException e) {
                    owner.setException(e);
                }
            } else {
                owner.setBundleResult(result);
            }
        }
    }
}
