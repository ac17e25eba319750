/*
 * Holds two private factories that each return a new no-op stub: a broadcast receiver or a service
 * that binds nothing.
 */
package com.melvabex.sandbox.activity;

import android.app.Service;
import android.content.BroadcastReceiver;

public final class StubFactory {

    private static BroadcastReceiver createReceiverStub() {
        return new StubReceiver();
    }

    private static Service createServiceStub() {
        return new StubService();
    }

}
