/*
 * Mirrors the internal ISms interface and its nested Stub, whose static asInterface handle
 * converts an IBinder into an interface object typed as IInterface.
 */
package com.melvabex.sandbox.r.com.android.internal.telephony;

import android.os.IBinder;
import android.os.IInterface;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodInfo;
import com.melvabex.sandbox.r.StaticMethodDef;

public class ISms {
    public static Class<?> Class;

    static {
        Class = ClassDef.init(ISms.class, "com.android.internal.telephony.ISms");
    }

    public static class Stub {
        public static Class<?> Class;

        static {
            Class = ClassDef.init(Stub.class, "com.android.internal.telephony.ISms$Stub");
        }

        /**
         * Selects the asInterface overload whose only parameter is an IBinder.
         */
        @MethodInfo(IBinder.class)
        public static StaticMethodDef<IInterface> asInterface;
    }
}
