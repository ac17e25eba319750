/*
 * Binds android.rms.resource.ReceiverResource by name and declares an untyped handle for its
 * mResourceConfig field.
 */
package com.melvabex.sandbox.r.android.rms.resource;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class ReceiverResourceLP {

    public static Class<?> Class = ClassDef.init(ReceiverResourceLP.class,
            "android.rms.resource.ReceiverResource");

    public static FieldDef mResourceConfig;
}
