/*
 * Caches styled attribute lookups for other packages, keyed by package name, then theme resource
 * id, then the attribute array. Each result is the TypedArray from obtainStyledAttributes, wrapped
 * in an OemHook. init must run before getInstance returns anything but null, and a later init call
 * keeps the first context. Every read and change of the cache happens while holding the instance's
 * monitor.
 */
package com.melvabex.sandbox.s.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.melvabex.sandbox.core.hook.oem.OemHook;

import java.util.HashMap;
import java.util.WeakHashMap;

public final class AttributeCache {
    private static AttributeCache instance;
    private final Context context;
    private final WeakHashMap<String, PackageResources> cache;
    private final Configuration lastConfiguration;

    private AttributeCache(Context context) {
        this.cache = new WeakHashMap<>();
        this.lastConfiguration = new Configuration();
        this.context = context;
    }

    public static AttributeCache getInstance() {
        return instance;
    }

    public static void init(Context context) {
        if (AttributeCache.instance == null) {
            instance = new AttributeCache(context);
        }
    }

    private void applyConfiguration(Configuration config) {
        synchronized (this) {
            // updateFrom copies the new values into lastConfiguration and returns a bit set of the
            // fields that changed; the whole cache is dropped only when a changed bit falls inside
            // the mask.
            if ((this.lastConfiguration.updateFrom(config) & 0xBFFFFF5F) != 0) {
                this.cache.clear();
            }
        }
    }

    private void evict(String packageName) {
        synchronized (this) {
            this.cache.remove(packageName);
        }
    }

    public final OemHook getStyledAttributes(String packageName, int theme, int[] attrs) {
        OemHook oemHook;
        synchronized (this) {
            PackageResources resources = this.cache.get(packageName);
            HashMap<int[], OemHook> styles;
            if (resources != null) {
                styles = resources.stylesByTheme.get(theme);
                // int[] keys compare by identity, so an equal array held in a different object
                // misses here and adds a second entry.
                if (styles != null && (oemHook = styles.get(attrs)) != null) {
                    return oemHook;
                }
            } else {
                Context ctx;
                try {
                    ctx = this.context.createPackageContext(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    ctx = null;
                }
                if (ctx == null) {
                    // An unknown package yields null and leaves the cache unchanged.
                    return null;
                }
                resources = new PackageResources(ctx);
                this.cache.put(packageName, resources);
                styles = null;
            }
            if (styles == null) {
                styles = new HashMap<>();
                resources.stylesByTheme.put(theme, styles);
            }
            try {
                // On NotFoundException nothing is stored for attrs, so the next call retries; the
                // empty per-theme map created above stays in place.
                oemHook = new OemHook(resources.context.obtainStyledAttributes(theme, attrs));
                styles.put(attrs, oemHook);
            } catch (Resources.NotFoundException notFoundException) {
                oemHook = null;
            }
            return oemHook;
        }
    }
}
