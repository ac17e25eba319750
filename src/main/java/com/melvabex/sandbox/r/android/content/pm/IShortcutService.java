/*
 * Resolves IShortcutService and its nested Stub by name; Stub's static block runs only on first
 * use of Stub, not with the outer class.
 */
package com.melvabex.sandbox.r.android.content.pm;

import android.os.IBinder;
import android.os.IInterface;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodInfo;
import com.melvabex.sandbox.r.StaticMethodDef;

public class IShortcutService {
    public static Class<?> Class;

    static {
        Class = ClassDef.init(IShortcutService.class, "android.content.pm.IShortcutService");
    }

    public static class Stub {
        public static Class<?> Class;
        @MethodInfo(IBinder.class)
        public static StaticMethodDef<IInterface> asInterface;

        static {
            // The dollar sign is Java's binary-name form for a nested class.
            Class = ClassDef.init(Stub.class, "android.content.pm.IShortcutService$Stub");
        }
    }
}
