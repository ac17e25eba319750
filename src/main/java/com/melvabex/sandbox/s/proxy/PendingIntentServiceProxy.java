/*
 * Unwraps a proxied pending intent that arrived as a service start and starts the real service as
 * the decoded user. It stops itself on every path and returns START_NOT_STICKY, so the system does
 * not restart it after it is killed.
 */
package com.melvabex.sandbox.s.proxy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.melvabex.sandbox.s.service.AltActivityManager;
import com.melvabex.sandbox.utilities.IntentMaker;

/**
 * PendingIntent run in Service
 */
public class PendingIntentServiceProxy extends Service {

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		AltActivityManager amm = AltActivityManager.getInstance(this);
		// A null intent, an intent that fails to decode, or a failed GMS or alarm check all reach
		// stopSelf without starting anything.
		if(intent != null) {
			IntentMaker.DecodedPendingIntent DPI =
					IntentMaker.decodePendingIntentProxyIntent(intent, false);
			if (DPI != null) {
				if (DPI.fromGMS() && !amm.isGMSStarted(DPI.uid)) {
					stopSelf();
					return START_NOT_STICKY;
				}
				if (DPI.fromAlarm() && !amm.isPackageRunning(DPI.uid, DPI.creator)) {
					stopSelf();
					return START_NOT_STICKY;
				}

				IntentMaker.mergeExtrasForPendingIntent(DPI.intent, getClassLoader());
				amm.startServiceAsUser(DPI.uid, DPI.intent);
			}
		}
		stopSelf();
		return START_NOT_STICKY;
	}
}
