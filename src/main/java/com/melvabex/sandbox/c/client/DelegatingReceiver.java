/*
 * Forwards each broadcast to a delegate receiver running under a context from createContext,
 * creating both lazily on the first broadcast. If either factory returns null, the receiver
 * disables itself for good and drops all later broadcasts. filterIntent can rewrite an intent, or
 * drop it by returning null.
 */
package com.melvabex.sandbox.c.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class DelegatingReceiver extends BroadcastReceiver {
    private boolean disabled = false;
    private BroadcastReceiver delegate = null;
    private Context delegateContext = null;

    protected abstract BroadcastReceiver createDelegate();

    protected abstract Context createContext();

    protected Intent filterIntent(Intent intent) {
        return intent;
    }

    public void onReceive(Context context, Intent intent) {
        if(!disabled) {
            if(delegateContext == null) {
                this.delegateContext = this.createContext();
            }

            if(delegateContext == null) {
                this.disabled = true;
            } else {
                if(this.delegate == null) {
                    this.delegate = this.createDelegate();
                }

                if(this.delegate == null) {
                    this.disabled = true;
                } else {
                    intent = this.filterIntent(intent);
                    if(intent != null) {
                        // Moves this receiver's pending result onto the delegate, so the
                        // delegate's goAsync or setResult calls act on the real broadcast.
                        Object pendingResult = com.melvabex.sandbox.r.android.content.BroadcastReceiver.getPendingResult.invoke(this);
                        com.melvabex.sandbox.r.android.content.BroadcastReceiver.setPendingResult.invoke(this.delegate, new Object[]{pendingResult});
                        this.delegate.onReceive(this.delegateContext, intent);
                        pendingResult = com.melvabex.sandbox.r.android.content.BroadcastReceiver.getPendingResult.invoke(this.delegate);
                        // A null result means the delegate took it, for example through goAsync,
                        // so it is cleared here too and the framework does not finish it a second
                        // time.
                        if(null == pendingResult) {
                            com.melvabex.sandbox.r.android.content.BroadcastReceiver.setPendingResult.invoke(this, new Object[]{null});
                        }

                    }
                }
            }
        }
    }
}
