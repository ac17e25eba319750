package com.brivivan.pz.crack;

/**
 * Where the app's server is and whether the app runs against a test setup. Both come from
 * system properties: {@code pz.server} (base address, e.g. http://127.0.0.1:8080) and
 * {@code pz.testmode}.
 */
public class ApiEnvironment {

    public static boolean isTestMode() {
        return Boolean.getBoolean("pz.testmode");
    }

    /** The full address of a server path, or null when no server is set. */
    static String url(String path) {
        String base = System.getProperty("pz.server");
        if (base == null || base.isEmpty()) {
            return null;
        }
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + path;
    }
}
