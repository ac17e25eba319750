package com.melvabex.sandbox.core.adapters.gms;

import android.content.Context;
import android.os.IInterface;

import com.melvabex.sandbox.hook.DualContextHook;

/**
 * Broker hook variant under the broker descriptor that exposes its context through contextOf.
 */
public final class GmsContextHook extends DualContextHook {
    private static final String GET_SERVICE_REQUEST_NAME = "com.google.android.gms.common.internal.GetServiceRequest";
    private static final String VALIDATE_ACCOUNT_REQUEST_NAME = "com.google.android.gms.common.internal.ValidateAccountRequest";
    private static String BROKER_DESCRIPTOR = "com.google.android.gms.common.internal.IGmsServiceBroker";

    private GmsContextHook(Context context, Context context2, IInterface iInterface) {
        super(context, context2, iInterface, BROKER_DESCRIPTOR);
        methodHook = new GmsBrokerMethodHook(this, (byte) 0);
    }

    /**
     * Static accessor for the inherited context field.
     */
    private static Context contextOf(GmsContextHook gmsContextHook) {
        return gmsContextHook.context;
    }
}
