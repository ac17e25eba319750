/*
 * Declares reflective handles into android.provider.Settings, its Global, Secure and System tables
 * and their name-value cache, and uses them to replace the content provider a cache object holds.
 * setNameValueCacheContentProvider picks one of two field layouts by checking
 * MachineUtils.isAndroid_O().
 */
package com.melvabex.sandbox.r.android.provider;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;
import com.melvabex.sandbox.r.StaticFieldDef;
import com.melvabex.sandbox.utilities.MachineUtils;

public class Settings {

    public static Class<?> Class = ClassDef.init(Settings.class,
            android.provider.Settings.class);

    public static class Global {

        public static Class<?> Class = ClassDef.init(Global.class,
                android.provider.Settings.Global.class);

        public static StaticFieldDef<Object> sNameValueCache;
    }

    public static class Secure {

        public static Class<?> Class = ClassDef.init(Secure.class,
                android.provider.Settings.Secure.class);

        public static StaticFieldDef<Object> sNameValueCache;
    }

    public static class System {
        public static Class<?> Class = ClassDef.init(System.class,
                android.provider.Settings.System.class);

        public static StaticFieldDef<Object> sNameValueCache;
    }

    public static class NameValueCache {

        public static Class<?> Class = ClassDef.init(NameValueCache.class,
                "android.provider.Settings$NameValueCache");

        public static FieldDef<Object> mContentProvider;

        private NameValueCache() {}
    }

    /**
     * Bound to the same binary class name as NameValueCache, but this holder declares only
     * mProviderHolder, the field used on the Android O path.
     */
    public static class NameValueCacheOreo {

        public static Class<?> Class = ClassDef.init(NameValueCacheOreo.class,
                "android.provider.Settings$NameValueCache");

        public static FieldDef<Object> mProviderHolder;

        private NameValueCacheOreo() {}
    }

    public static class ContentProviderHolderOreo {
        public static Class<?> Class = ClassDef.init(ContentProviderHolderOreo.class,
                "android.provider.Settings$ContentProviderHolder");

        public static FieldDef<Object> mContentProvider;

        private ContentProviderHolderOreo() {}
    }

    /**
     * thiz must be a NameValueCache instance, such as a value read through one of the
     * sNameValueCache handles above.
     */
    public static void setNameValueCacheContentProvider(Object thiz, Object contentProvider) {
        if (MachineUtils.isAndroid_O()) {
            // On this path the provider sits one level deeper: the holder object is read from the
            // cache first, then the provider is written into the holder's own mContentProvider
            // field.
            Object providerHolder = NameValueCacheOreo.mProviderHolder.get(thiz);
            ContentProviderHolderOreo.mContentProvider.set(providerHolder, contentProvider);
        } else {
            // Otherwise the cache keeps the provider in its own mContentProvider field, so one
            // write is enough.
            NameValueCache.mContentProvider.set(thiz, contentProvider);
        }
    }
}
