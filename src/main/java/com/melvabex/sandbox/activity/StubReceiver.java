/*
 * Broadcast receiver that accepts any intent and performs no work when it arrives.
 */
package com.melvabex.sandbox.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class StubReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // do nothing !
    }
}
