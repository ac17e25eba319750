/*
 * Binds WifiInfo by class literal and exposes its mMacAddress instance field as a String.
 */
package com.melvabex.sandbox.r.android.net.wifi;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class WifiInfo {
    public static Class<?> Class = ClassDef.init(WifiInfo.class, android.net.wifi.WifiInfo.class);
    public static FieldDef<String> mMacAddress;
}
