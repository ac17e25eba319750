/*
 * Holds reflective handles for the platform storage manager interface and its nested Stub. Each is
 * bound by passing ClassDef.init the holder class and the target's binary class name.
 * Stub.asInterface is typed to return an IInterface and is annotated with a single IBinder
 * parameter.
 */
package com.melvabex.sandbox.r.android.os.storage;

import android.os.IBinder;
import android.os.IInterface;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodInfo;
import com.melvabex.sandbox.r.StaticMethodDef;

public class IStorageManager {

    public static Class<?> Class = ClassDef.init(IStorageManager.class,
            "android.os.storage.IStorageManager");

    public static class Stub {

        public static Class<?> Class = ClassDef.init(Stub.class,
                "android.os.storage.IStorageManager$Stub");

        @MethodInfo({
                IBinder.class})
        public static StaticMethodDef<IInterface> asInterface;
    }

}
