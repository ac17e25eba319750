package com.tendcloud.tenddata;

/**
 * Stand-in for the TalkingData SDK's key cache (not served by any registry): holds the derived
 * key (Base64 text) for the life of the process.
 */
final class KeyStore2 {
    private static volatile String cachedKey;

    static String getCachedKey() {
        return cachedKey;
    }

    static void setCachedKey(String key) {
        cachedKey = key;
    }
}
