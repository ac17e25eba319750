/*
 * Wraps the SDK Icon class, written fully qualified since Icon alone means this class, with
 * getType and the String field mString1.
 */
package com.melvabex.sandbox.r.android.graphics.drawable;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;
import com.melvabex.sandbox.r.MethodDef;

public class Icon {
    public static Class<?> Class;
    public static MethodDef<Integer> getType;
    public static FieldDef<String> mString1;

    static {
        Class = ClassDef.init(Icon.class, android.graphics.drawable.Icon.class);
    }
}
