package com.melvabex.sandbox.r.android.content;

import android.os.Bundle;
import android.os.IBinder;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;
import com.melvabex.sandbox.r.MethodDef;
import com.melvabex.sandbox.r.MethodInfo;

public class Intent {
    public static Class<?> Class = ClassDef.init(Intent.class, android.content.Intent.class);

    public static FieldDef<Bundle> mExtras;

    @MethodInfo({String.class, IBinder.class})
    public static MethodDef<android.content.Intent> putExtra;

    @MethodInfo(String.class)
    public static MethodDef<IBinder> getIBinderExtra;
}
