package com.melvabex.sandbox.r.android.content;

import android.os.IBinder;
import android.os.IInterface;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodInfo;
import com.melvabex.sandbox.r.StaticMethodDef;

public class IContentProviderNative {
    /**
     * The binder stub of IContentProvider is ContentProviderNative; asInterface wraps a provider binder.
     */
    public static Class<?> Class = ClassDef.init(IContentProviderNative.class, "android.content.ContentProviderNative");

    @MethodInfo(IBinder.class)
    public static StaticMethodDef<IInterface> asInterface;
}
