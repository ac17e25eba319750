/*
 * Mirror of the hidden com.android.internal.util.XmlUtils class, with static handles for its map
 * read and write methods whose parameter types are listed in @MethodInfo.
 */
package com.melvabex.sandbox.r.com.android.internal.util;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodInfo;
import com.melvabex.sandbox.r.StaticMethodDef;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class XmlUtils {
    public static Class<?> Class = ClassDef.init(XmlUtils.class, "com.android.internal.util.XmlUtils");

    @MethodInfo(InputStream.class)
    public static StaticMethodDef<Map> readMapXml;

    @MethodInfo({Map.class, OutputStream.class})
    public static StaticMethodDef<Void> writeMapXml;
}
