/*
 * Binds the same ReceiverResource class as the M holder, but types mWhiteList as a raw List
 * instead of a String array.
 */
package com.melvabex.sandbox.r.android.rms.resource;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

import java.util.List;

public class ReceiverResourceN {

    public static Class<?> Class = ClassDef.init(ReceiverResourceN.class,
            "android.rms.resource.ReceiverResource");

    public static FieldDef<List> mWhiteList;
}
