package com.melvabex.sandbox.r.android.content;

import android.content.ContentProviderClient;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.CtorDef;
import com.melvabex.sandbox.r.MethodReflectionInfo;

public class ContentProviderClientICS {
    /**
     * Before API 16 the client had no stable flag.
     */
    public static Class<?> Class = ClassDef.init(ContentProviderClientICS.class, ContentProviderClient.class);

    @MethodReflectionInfo({"android.content.ContentResolver", "android.content.IContentProvider"})
    public static CtorDef<ContentProviderClient> ctor;
}
