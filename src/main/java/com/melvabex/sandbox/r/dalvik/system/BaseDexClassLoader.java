/*
 * Mirror of dalvik.system.BaseDexClassLoader exposing its pathList field as Object; the
 * DexPathList mirror covers that object's fields.
 */
package com.melvabex.sandbox.r.dalvik.system;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class BaseDexClassLoader {
    public static Class<?> Class = ClassDef.init(BaseDexClassLoader.class, "dalvik.system.BaseDexClassLoader");

    public static FieldDef<Object> pathList;
}
