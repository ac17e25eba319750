/*
 * String key names for ROM info, low-memory mode and the package cache file version.
 */
package com.melvabex.sandbox.utilities;

public class AltConstant {

    public final static String ROM_INFO = "romInfo";
    public final static String LOW_MEMORY_MODE_KEY = "lowMemoryMode";
    public final static String PACKAGE_CACHE_FILE_VERSION = "pkgCacheFileVer";
}
