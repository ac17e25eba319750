/*
 * Mirrors the binder proxy class nested in ISms$Stub and declares handles for six send methods,
 * each picked out by its exact parameter list. Only the innermost Proxy resolves a Class; the
 * enclosing ISmsGemini and Stub are plain holders with no lookup of their own. All six handles are
 * typed Void, so calls through them return no value.
 */
package com.melvabex.sandbox.r.com.android.internal.telephony;

import android.app.PendingIntent;
import android.os.Bundle;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodDef;
import com.melvabex.sandbox.r.MethodInfo;

import java.util.List;

public class ISmsGemini {
    public static class Stub {
        public static class Proxy {
            public static Class<?> Class;
            static {
                Class = ClassDef.init(Proxy.class, "com.android.internal.telephony.ISms$Stub$Proxy");
            }

            /**
             * Same parameter list as sendTextWithPort, so only the method name tells the two
             * apart.
             */
            @MethodInfo({ String.class, String.class, String.class, int.class, PendingIntent.class, PendingIntent.class })
            public static MethodDef<Void> sendTextWithEncodingType;

            @MethodInfo({ String.class, String.class, String.class, int.class, PendingIntent.class, PendingIntent.class })
            public static MethodDef<Void> sendTextWithPort;

            /**
             * A Bundle takes the place of the int that the other single-part variants pass.
             */
            @MethodInfo({ String.class, String.class, String.class, Bundle.class, PendingIntent.class, PendingIntent.class })
            public static MethodDef<Void> sendTextWithExtraParams;

            /**
             * The multipart variants replace the third String and both PendingIntents with List
             * parameters, so element types are not fixed by the signature.
             */
            @MethodInfo({ String.class, String.class, List.class, int.class, List.class, List.class })
            public static MethodDef<Void> sendMultipartTextWithPort;

            @MethodInfo({ String.class, String.class, List.class, Bundle.class, List.class, List.class })
            public static MethodDef<Void> sendMultipartTextWithExtraParams;

            /**
             * Same signature as sendMultipartTextWithPort; only the name distinguishes them.
             */
            @MethodInfo({ String.class, String.class, List.class, int.class, List.class, List.class })
            public static MethodDef<Void> sendMultipartTextWithEncodingType;
        }
    }
}
