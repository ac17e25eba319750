/*
 * Mirrors the internal ITelephonyRegistry interface and its nested Stub. The static asInterface
 * handle turns an IBinder into an interface object typed as IInterface.
 */
package com.melvabex.sandbox.r.com.android.internal.telephony;

import android.os.IBinder;
import android.os.IInterface;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodInfo;
import com.melvabex.sandbox.r.StaticMethodDef;

public class ITelephonyRegistry {
    public static Class<?> Class;

    static {
        Class = ClassDef.init(ITelephonyRegistry.class, "com.android.internal.telephony.ITelephonyRegistry");
    }

    public static class Stub {
        public static Class<?> Class;

        static {
            Class = ClassDef.init(Stub.class, "com.android.internal.telephony.ITelephonyRegistry$Stub");
        }

        /**
         * Selects the asInterface overload whose single parameter is an IBinder.
         */
        @MethodInfo(IBinder.class)
        public static StaticMethodDef<IInterface> asInterface;
    }
}
