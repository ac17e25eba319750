/*
 * Binds Message by class literal and exposes updateCheckRecycle as a raw static method handle
 * selected by one int parameter.
 */
package com.melvabex.sandbox.r.android.os;

import android.os.Message;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodInfo;
import com.melvabex.sandbox.r.StaticMethodDef;

public class MessageL {
    public static Class<?> Class = ClassDef.init(MessageL.class, Message.class);
    @MethodInfo(int.class)
    public static StaticMethodDef updateCheckRecycle;
}
