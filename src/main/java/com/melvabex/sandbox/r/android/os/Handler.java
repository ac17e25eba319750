/*
 * Binds Handler by name. The type of mCallback is written fully qualified because this holder's
 * own name shadows android.os.Handler.
 */
package com.melvabex.sandbox.r.android.os;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class Handler {
    public static Class<?> Class = ClassDef.init(Handler.class, "android.os.Handler");
    public static FieldDef<android.os.Handler.Callback> mCallback;
}
