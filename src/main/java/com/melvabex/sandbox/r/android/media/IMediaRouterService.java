/*
 * Binds IMediaRouterService by name; only its Class is exposed, with no member handles.
 */
package com.melvabex.sandbox.r.android.media;

import com.melvabex.sandbox.r.ClassDef;

public class IMediaRouterService {
    public static Class<?> Class = ClassDef.init(IMediaRouterService.class, "android.media.IMediaRouterService");
}
