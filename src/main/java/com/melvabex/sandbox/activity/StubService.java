/*
 * Service that refuses binding by returning null from onBind and overrides nothing else.
 */
package com.melvabex.sandbox.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

final class StubService extends Service {

    @Override
    @Nullable
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
