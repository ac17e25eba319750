package com.melvabex.sandbox.core.adapters.gms;

import android.content.Context;
import android.os.IInterface;

import com.melvabex.sandbox.hook.DualContextHook;

/**
 * Hook for the broker binder, registered under the broker descriptor.
 */
public final class GmsServiceBrokerHook extends DualContextHook {
    private static final String GET_SERVICE_REQUEST_NAME = "com.google.android.gms.common.internal.GetServiceRequest";
    private static final String VALIDATE_ACCOUNT_REQUEST_NAME = "com.google.android.gms.common.internal.ValidateAccountRequest";
    private static String BROKER_DESCRIPTOR = "com.google.android.gms.common.internal.IGmsServiceBroker";

    private GmsServiceBrokerHook(Context context, Context context2, IInterface iInterface) {
        super(context, context2, iInterface, BROKER_DESCRIPTOR);
        // This constructor uses the broker method hook. The four-argument one accepts any
        // descriptor and installs only GmsGenericHook.
        methodHook = new GmsBrokerMethodHook(this, (byte) 0);
    }
    
    private GmsServiceBrokerHook(Context context, Context context2, IInterface iInterface, String str) {
        super(context, context2, iInterface, str);
        methodHook = new GmsGenericHook((byte) 0);
    }
}
