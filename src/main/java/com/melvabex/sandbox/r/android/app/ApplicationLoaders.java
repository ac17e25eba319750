/*
 * Mirror of android.app.ApplicationLoaders. getDefault is static, while mLoaders is an instance
 * field mapping String keys to ClassLoader objects, so reading it needs an object.
 */
package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;
import com.melvabex.sandbox.r.StaticMethodDef;

import java.util.Map;

public class ApplicationLoaders {

    public static Class<?> Class = ClassDef.init(ApplicationLoaders.class, "android.app.ApplicationLoaders");

    public static StaticMethodDef<Object> getDefault;

    public static FieldDef<Map<String, ClassLoader>> mLoaders;
}
