/*
 * Only the nested Stub is bound, by name, since the outer class declares no Class field.
 * TRANSACTION_send reads a static int field.
 */
package com.melvabex.sandbox.r.android.os;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.StaticIntFieldDef;

public class IMessenger {
    public static class Stub {
        public static Class<?> Class = ClassDef.init(Stub.class, "android.os.IMessenger$Stub");
        public static StaticIntFieldDef TRANSACTION_send;
    }
}
