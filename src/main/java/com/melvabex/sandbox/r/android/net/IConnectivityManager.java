/*
 * Follows the same pattern as the context hub holder: the interface and its nested Stub are bound
 * by name. Stub.asInterface is selected by a single IBinder parameter and yields an IInterface.
 */
package com.melvabex.sandbox.r.android.net;

import android.os.IBinder;
import android.os.IInterface;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodInfo;
import com.melvabex.sandbox.r.StaticMethodDef;

public class IConnectivityManager {
    public static Class<?> Class = ClassDef.init(IConnectivityManager.class, "android.net.IConnectivityManager");

    public static class Stub {
        public static Class<?> Class = ClassDef.init(Stub.class, "android.net.IConnectivityManager$Stub");
        @MethodInfo(IBinder.class)
        public static StaticMethodDef<IInterface> asInterface;
    }
}
