/*
 * Unwraps a proxied pending intent that was delivered to this activity and launches the real
 * target activity as the decoded user. This proxy always finishes itself, whether it launches or
 * not.
 */
package com.melvabex.sandbox.s.proxy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melvabex.sandbox.s.service.AltActivityManager;
import com.melvabex.sandbox.utilities.IntentMaker;

/**
 * PendingIntent run in Activity
 */
public class PendingIntentActivityProxy extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AltActivityManager mAM = AltActivityManager.getInstance(this);
        IntentMaker.DecodedPendingIntent DPI = IntentMaker.decodePendingIntentProxyIntent(getIntent(), true);
        if (DPI != null) {
            // The launch is dropped if the intent came from GMS and GMS is not started for that
            // uid, or if it came from an alarm and its creator package is not running.
            if (DPI.fromGMS() && !mAM.isGMSStarted(DPI.uid)) {
                finish();
                return;
            }

            if (DPI.fromAlarm() && !mAM.isPackageRunning(DPI.uid, DPI.creator)) {
                finish();
                return;
            }
            // FORWARD_RESULT passes this proxy's result target on to the launched activity, so the
            // proxy can finish without cutting off the result.
            DPI.intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            // The decoded client and binder are passed only when a binder exists and this proxy is
            // not the task root; otherwise both are null.
            if(DPI.binder != null && !isTaskRoot()) {
                IntentMaker.mergeExtrasForPendingIntent(DPI.intent, getClassLoader());
                mAM.startActivityAsUser(this, DPI.uid, DPI.client, DPI.binder, null, DPI.intent, null, -1);
            }else{
                IntentMaker.mergeExtrasForPendingIntent(DPI.intent, getClassLoader());
                mAM.startActivityAsUser(this, DPI.uid, null, null, null, DPI.intent, null, -1);
            }
        }
        finish();
    }
}
