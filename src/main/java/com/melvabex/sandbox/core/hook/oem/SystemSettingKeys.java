/*
 * Checks whether a key names a Settings.System setting by testing it against the values of the
 * public static final String fields declared on Settings.System, collected by reflection and
 * cached behind a soft reference that is rebuilt if the collector clears it.
 */
package com.melvabex.sandbox.core.hook.oem;

import android.provider.Settings;

import java.lang.ref.SoftReference;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

public class SystemSettingKeys {
    private static SoftReference<Set<String>> cachedSystemKeys;

    /**
     * The fields are static, so get(null) needs no instance; an exception stops collection but
     * keeps values already added.
     */
    private static void collectSystemKeys(Set<String> results) {
        try {
            java.lang.reflect.Field[] fields = Settings.System.class.getDeclaredFields();
            if (fields != null) {
                for (java.lang.reflect.Field field : fields) {
                    if ((field.getModifiers() & Modifier.PUBLIC) != 0
                            && (field.getModifiers() & Modifier.STATIC) != 0
                            && (field.getModifiers() & Modifier.FINAL) != 0
                            && field.getType() == String.class) {
                        results.add((String) field.get(null));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isSystemSetting(String key) {
        Set<String> keys = null;
        // The cache is read once without the lock and again inside it, so only one thread rebuilds
        // a missing or cleared set.
        if (cachedSystemKeys != null) {
            keys = cachedSystemKeys.get();
        }
        if (keys == null) {
            synchronized (SystemSettingKeys.class) {
                if (cachedSystemKeys != null) {
                    keys = cachedSystemKeys.get();
                }
                if (keys == null) {
                    keys = new HashSet<>();
                    collectSystemKeys(keys);
                    cachedSystemKeys = new SoftReference<>(keys);
                }
            }
        }
        return keys.contains(key);
    }

}
