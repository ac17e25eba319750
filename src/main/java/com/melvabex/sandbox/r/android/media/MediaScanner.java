/*
 * Reflection handles for MediaScanner, found by name: a constructor, two instance methods and a
 * field. The nested client class gets its own Class binding and a method handle.
 */
package com.melvabex.sandbox.r.android.media;

import android.content.Context;
import android.net.Uri;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.CtorDef;
import com.melvabex.sandbox.r.FieldDef;
import com.melvabex.sandbox.r.MethodDef;
import com.melvabex.sandbox.r.MethodInfo;

public class MediaScanner {
    public static Class<?> Class = ClassDef.init(MediaScanner.class, "android.media.MediaScanner");
    public static FieldDef<?> mClient;
    @MethodInfo(Context.class)
    public static CtorDef<?> ctor;
    @MethodInfo(String.class)
    public static MethodDef<?> initialize;
    /**
     * Lists primitive boolean.class, which Java reflection treats as a different parameter type
     * from Boolean.class.
     */
    @MethodInfo({String.class, boolean.class})
    public static MethodDef<?> prescan;

    public static class MyMediaScannerClient {
        public static Class<?> Class = ClassDef.init(MyMediaScannerClient.class, "android.media.MediaScanner$MyMediaScannerClient");
        /**
         * Seven parameter types pick this doScanFile overload: two Strings, two primitive longs
         * and three primitive booleans, with the result typed as Uri.
         */
        @MethodInfo({String.class, String.class, long.class, long.class, boolean.class, boolean.class, boolean.class})
        public static MethodDef<Uri> doScanFile;
    }
}
