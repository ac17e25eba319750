package com.melvabex.sandbox.r.android.app;

import android.content.Context;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodInfo;
import com.melvabex.sandbox.r.StaticMethodDef;

public class ContextImplS {

    /**
     * ContextImpl without mSync, which SDK 35 no longer has (that absence nulls the ContextImpl mirror).
     */
    public static Class<?> Class = ClassDef.init(ContextImplS.class, "android.app.ContextImpl");

    @MethodInfo(Context.class)
    public static StaticMethodDef<Context> getImpl;
}
