/*
 * Receives broadcasts and ignores them: onReceive is empty, so every intent delivered here is
 * dropped.
 */
package com.melvabex.sandbox.s.proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SystemBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
