/*
 * Unwraps a proxied pending-intent broadcast and re-sends the real intent as the decoded user. A
 * null intent, an intent that fails to decode or an intent that fails a check is dropped silently.
 */
package com.melvabex.sandbox.s.proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvabex.sandbox.s.service.AltActivityManager;
import com.melvabex.sandbox.utilities.IntentMaker;

public class PendingIntentReceiverProxy extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        AltActivityManager mAM = AltActivityManager.getInstance(context);
        if (intent != null) {

            // false is passed here, as in the service proxy, while the activity proxy passes true.
            IntentMaker.DecodedPendingIntent DPI =
                    IntentMaker.decodePendingIntentProxyIntent(intent, false);

            if (DPI != null) {
                // Same gates as the other proxies: GMS must be started for the uid, and an alarm's
                // creator package must be running.
                if (DPI.fromGMS() && !mAM.isGMSStarted(DPI.uid)) {
                    return;
                }
                if (DPI.fromAlarm() && !mAM.isPackageRunning(DPI.uid, DPI.creator)) {
                    return;
                }

                // Intents carrying either of these two WhatsApp logout actions are discarded and
                // never re-broadcast.
                if(DPI.intent != null &&
                        "com.whatsapp.messaging.MessageService.LOGOUT_ACTION".equals(DPI.intent.getAction()))
                    return;

                if(DPI.intent != null &&
                        "com.whatsapp.messaging.bc.LOGOUT_ACTION".equals(DPI.intent.getAction()))
                    return;

                IntentMaker.mergeExtrasForPendingIntent(DPI.intent, context.getClassLoader());
                mAM.sendBroadcastAsUser(DPI.uid, DPI.intent);
            }
        }

    }

}
