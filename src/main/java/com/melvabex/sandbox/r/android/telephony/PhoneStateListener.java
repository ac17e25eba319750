/*
 * Binds android.telephony.PhoneStateListener by Class object and declares a handle to its mHandler
 * field, typed as an Android Handler.
 */
package com.melvabex.sandbox.r.android.telephony;

import android.os.Handler;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class PhoneStateListener {

    public static Class<?> Class = ClassDef.init(PhoneStateListener.class,
            android.telephony.PhoneStateListener.class);

    public static FieldDef<Handler> mHandler;
}
