/*
 * Mirror of android.app.ContextImpl exposing package-name, package-info and sync fields, a static
 * getImpl lookup and two instance methods.
 */
package com.melvabex.sandbox.r.android.app;

import android.content.Context;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;
import com.melvabex.sandbox.r.MethodDef;
import com.melvabex.sandbox.r.MethodInfo;
import com.melvabex.sandbox.r.StaticMethodDef;

public class ContextImpl {

    public static Class<?> Class = ClassDef.init(ContextImpl.class, "android.app.ContextImpl");

    public static FieldDef<String> mBasePackageName;

    /**
     * Static, so getImpl needs no receiver; the annotation fixes its single parameter as a
     * Context.
     */
    @MethodInfo(Context.class)
    public static StaticMethodDef<Context> getImpl;

    /**
     * Instance method taking one Context, chosen by the annotation; its MethodDef is raw, so
     * results come back untyped.
     */
    @MethodInfo(Context.class)
    public static MethodDef setOuterContext;

    public static MethodDef<Context> getReceiverRestrictedContext;

    public static FieldDef<Object> mPackageInfo;

    public static FieldDef mSync;
}
