/*
 * Binds PowerManager by class literal and exposes its mService instance field typed as IInterface.
 */
package com.melvabex.sandbox.r.android.os;

import android.os.IInterface;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class PowerManager {
    public static Class<?> Class = ClassDef.init(PowerManager.class, android.os.PowerManager.class);
    public static FieldDef<IInterface> mService;
}
