/*
 * Mirrors com.android.internal.telephony.PhoneConstants under another local name and declares one
 * static int field handle, GEMINI_SIM_NUM.
 */
package com.melvabex.sandbox.r.com.android.internal.telephony;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.StaticIntFieldDef;

public class PhoneConstantsMtk {
    public static Class<?> Class;
    static {
        Class = ClassDef.init(PhoneConstantsMtk.class, "com.android.internal.telephony.PhoneConstants");
    }

    public static StaticIntFieldDef GEMINI_SIM_NUM;
}
