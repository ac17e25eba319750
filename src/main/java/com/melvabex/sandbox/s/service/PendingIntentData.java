package com.melvabex.sandbox.s.service;

import android.app.PendingIntent;
import android.content.IIntentSender;
import android.os.IBinder;

/**
 * What the server remembers of a PendingIntent a virtual app made: the package that created it
 * and its type, keyed by its sender binder.
 */
public class PendingIntentData {

    public String creator;
    public int type;
    public PendingIntent pendingIntent;

    public PendingIntentData(String creator, IBinder target, int type) {
        this.creator = creator;
        this.type = type;
        this.pendingIntent = toPendingIntent(target);
    }

    /**
     * The PendingIntent for a sender binder; null for a null binder.
     */
    public static PendingIntent toPendingIntent(IBinder target) {
        return target != null ? new PendingIntent(IIntentSender.Stub.asInterface(target)) : null;
    }

    /**
     * The sender binder of a PendingIntent; null for a null one.
     */
    public static IBinder toBinder(PendingIntent pendingIntent) {
        return pendingIntent != null ? pendingIntent.getTarget().asBinder() : null;
    }
}
