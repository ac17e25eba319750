/*
 * Binds WifiManager by class literal and exposes its mService instance field, typed as IInterface
 * like the other manager holders.
 */
package com.melvabex.sandbox.r.android.net.wifi;

import android.os.IInterface;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class WifiManager {
    public static Class<?> Class = ClassDef.init(WifiManager.class, android.net.wifi.WifiManager.class);
    public static FieldDef<IInterface> mService;
}
