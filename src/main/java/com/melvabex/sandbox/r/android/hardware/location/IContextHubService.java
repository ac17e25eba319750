/*
 * Reflection handles for a framework interface and its nested Stub, each found by a name string.
 * Stub has its own Class initializer, so it binds on first use, apart from the outer class.
 */
package com.melvabex.sandbox.r.android.hardware.location;

import android.os.IBinder;
import android.os.IInterface;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodInfo;
import com.melvabex.sandbox.r.StaticMethodDef;

public class IContextHubService {
    public static Class<?> Class = ClassDef.init(IContextHubService.class, "android.hardware.location.IContextHubService");

    public static class Stub {
        public static Class<?> Class = ClassDef.init(Stub.class, "android.hardware.location.IContextHubService$Stub");
        @MethodInfo(IBinder.class)
        public static StaticMethodDef<IInterface> asInterface;
    }
}
