package com.lantevik.ui.proxy;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The host's service that ActivityManagerHook points a bind at when the sandbox already holds the
 * binder for the intent; the connection proxy hands the known binder on, so this one only lets the
 * bind succeed.
 */
public class DummyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }
}
