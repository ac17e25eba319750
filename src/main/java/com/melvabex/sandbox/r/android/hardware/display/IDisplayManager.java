/*
 * Resolves IDisplayManager and its nested Stub by name, Stub holding asInterface, which takes an
 * IBinder and returns IInterface.
 */
package com.melvabex.sandbox.r.android.hardware.display;

import android.os.IBinder;
import android.os.IInterface;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodInfo;
import com.melvabex.sandbox.r.StaticMethodDef;

public class IDisplayManager {
    public static Class<?> Class;

    static {
        Class = ClassDef.init(IDisplayManager.class, "android.hardware.display.IDisplayManager");
    }

    /**
     * Nested static class, so its static block runs on its own first use, independent of the
     * initialization of IDisplayManager.
     */
    public static class Stub {
        public static Class<?> Class;
        @MethodInfo(IBinder.class)
        public static StaticMethodDef<IInterface> asInterface;

        static {
            Class = ClassDef.init(Stub.class, "android.hardware.display.IDisplayManager$Stub");
        }
    }
}
