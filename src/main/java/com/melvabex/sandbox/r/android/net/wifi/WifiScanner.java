/*
 * Binds WifiScanner by name and exposes GET_AVAILABLE_CHANNELS_EXTRA as a static String field,
 * read without an instance.
 */
package com.melvabex.sandbox.r.android.net.wifi;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.StaticFieldDef;

public final class WifiScanner {
    public static Class<?> Class = ClassDef.init(WifiScanner.class, "android.net.wifi.WifiScanner");
    public static StaticFieldDef<String> GET_AVAILABLE_CHANNELS_EXTRA;
}
