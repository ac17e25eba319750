package com.melvabex.sandbox.c.proxy;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import com.melvabex.sandbox.activity.LocalServiceManager;
import com.melvabex.sandbox.utilities.IntentMaker;

/**
 * Service base of ServiceProxy$P<n>: decodes the proxy intents of IntentMaker and runs the virtual
 * service they name through LocalServiceManager in this slot's process.
 */
public class PackageStatsRequest extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IntentMaker.DecodedIntent decoded = intent != null ? IntentMaker.decodeServiceProxyIntent(intent) : null;
        if (decoded != null) {
            return LocalServiceManager.getInstance().startService(decoded.component, (ServiceInfo) decoded.info, decoded.intent, flags);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        IntentMaker.DecodedIntent decoded = IntentMaker.decodeBindServiceProxyIntent(intent);
        if (decoded != null) {
            return LocalServiceManager.getInstance().bindService(decoded.component, (ServiceInfo) decoded.info, decoded.intent);
        }
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        IntentMaker.DecodedIntent decoded = IntentMaker.decodeBindServiceProxyIntent(intent);
        if (decoded != null) {
            LocalServiceManager.getInstance().unbindService(decoded.component, decoded.intent);
        }
        return false;
    }
}
