package com.melvabex.sandbox.r.android.content;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodDef;

public class BroadcastReceiver {
    /**
     * The PendingResult is handed between receivers as a plain Object.
     */
    public static Class<?> Class = ClassDef.init(BroadcastReceiver.class, android.content.BroadcastReceiver.class);

    public static MethodDef<Object> getPendingResult;

    public static MethodDef<Void> setPendingResult;
}
