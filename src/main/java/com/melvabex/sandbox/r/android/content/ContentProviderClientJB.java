package com.melvabex.sandbox.r.android.content;

import android.content.ContentProviderClient;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.CtorDef;
import com.melvabex.sandbox.r.MethodReflectionInfo;

public class ContentProviderClientJB {
    public static Class<?> Class = ClassDef.init(ContentProviderClientJB.class, ContentProviderClient.class);

    /**
     * (ContentResolver, IContentProvider, boolean stable).
     */
    @MethodReflectionInfo({"android.content.ContentResolver", "android.content.IContentProvider", "boolean"})
    public static CtorDef<ContentProviderClient> ctor;
}
