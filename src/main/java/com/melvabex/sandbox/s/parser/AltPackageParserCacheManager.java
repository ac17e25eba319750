/*
 * Keeps a disk-backed map of parsed package caches for two app lists and answers shared-user and
 * permission queries from it. One list comes from packageManager.getPhoneAppApplications and the
 * other holds the plugin apps of the current vuid. The first getPackageCacheMap call loads the
 * saved state through CacheStore and rechecks each entry against its APK's modification time in
 * refreshCaches. If anything changed it starts a CacheWriter, and it keeps the result in
 * cacheState. The two change callbacks patch phoneApps or pluginApps and then rebuild allApps;
 * they dereference cacheState, so getPackageCacheMap must have run first.
 */
package com.melvabex.sandbox.s.parser;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.SparseArray;

import com.melvabex.sandbox.c.client.AltClientImpl;
import com.melvabex.sandbox.core.hook.oem.WhiteLists;
import com.melvabex.sandbox.hook.PackageCache;
import com.melvabex.sandbox.hook.PackageRegistry;
import com.melvabex.sandbox.utilities.PackageManagerWrapper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AltPackageParserCacheManager {
	/**
	 * Per uid, maps a shareUserId to the union of permissions requested by every cached package
	 * with that shareUserId. The weak references let a set be collected, and hasPermission
	 * rebuilds it when needed.
	 */
	private SparseArray<ArrayMap<String, WeakReference<Set<String>>>> sharedPermissionCache;
	private PackageManagerWrapper packageManager;
	private PackageRegistry sourceResolver;
	/**
	 * Null until the first getPackageCacheMap call; after that it holds the phone, plugin and
	 * merged maps that every query reads and every change callback mutates.
	 */
	private CacheStore.CacheState cacheState;
	private CacheStore jobStore;
	private Set<String> protectedBroadcasts;
	private Context context;

	public AltPackageParserCacheManager(PackageManagerWrapper packageManager, Context context, PackageRegistry sourceResolver) {
		this.packageManager = packageManager;
		protectedBroadcasts = new HashSet<String>();
		sharedPermissionCache = new SparseArray<ArrayMap<String, WeakReference<Set<String>>>>();
		this.context = context;
		this.sourceResolver = sourceResolver;
		// Seeded from the whitelist; getProtectedBroadcasts hands out this same mutable set.
		protectedBroadcasts.addAll(WhiteLists.SYSTEM_PROTECT_BROADCAST_ACTIONS);
	}

	/**
	 * With a reader, builds from it and uses the reader file's lastModified as the install time.
	 * Otherwise it resolves the ApplicationInfo if needed and parses the APK at publicSourceDir.
	 * It returns null for an unknown package, an empty source path, or a path that is a directory
	 * or is missing.
	 */
	private AltPackageParserCache createCache(String packageName, ApplicationInfo dummyApp, PackageCache reader) {
		AltPackageParserCache cache = null;
		if (reader != null) {
			cache = AltPackageParserCache.buildParserCache(reader, packageName, reader.getFile().lastModified());
		} else {
			// System apps
			if (dummyApp == null) {
				try {
					dummyApp = packageManager.getApplicationInfo(packageName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					return cache;
				}
			}
			if (!TextUtils.isEmpty(dummyApp.publicSourceDir)) {
				File file = new File(dummyApp.publicSourceDir);
				if (file.isDirectory()) {
					return cache;
				}
				if (!file.exists()) {
					return cache;
				}
				cache = AltPackageParserCache.buildParserCache(PackageCache.createForSdk(context, dummyApp.publicSourceDir, 0), packageName, file.lastModified());
			}
		}
		return cache;
	}

	/**
	 * Moves every still-valid entry from caches (the state loaded from disk) into allAppCaches and
	 * rebuilds any entry whose APK timestamp differs from its installTime. Example: the disk held
	 * 10 entries, 9 apps are listed now and all are unchanged; allAppCaches gets 9 entries, the
	 * sizes differ, and it returns true so the dropped entry disappears from disk.
	 */
	private boolean refreshCaches(List<ApplicationInfo> dummyApps, HashMap<String, AltPackageParserCache> caches, HashMap<String, AltPackageParserCache> allAppCaches, Set<String> changedPackages, Map<String, ApplicationInfo> allApps) {
		File file;
		boolean requireUpdate = false;

		for (ApplicationInfo ai : dummyApps) {
			if (TextUtils.isEmpty(ai.publicSourceDir)) {
				// An app with no source path loses its saved entry, and the removal counts as a
				// change.
				if (caches.remove(ai.packageName) != null) {
					requireUpdate = true;
				}
				continue;
			}

			file = new File(ai.publicSourceDir);
			if (file.isDirectory() || !file.exists()) {
				if (caches.remove(ai.packageName) != null) {
					requireUpdate = true;
				}
				continue;
			}

			AltPackageParserCache cache = caches.get(ai.packageName);
			// A cache is reused only when the APK's lastModified equals the stored installTime
			// exactly; a new package has no cache and is always built.
			boolean cacheInvalid = cache == null || file.lastModified() != cache.installTime;
			if (cacheInvalid) {
				cache = createCache(ai.packageName, ai, sourceResolver.getPackage(ai.packageName));
				// A failed build skips the app completely, so it lands in neither allAppCaches nor
				// allApps.
				if (cache == null) {
					continue;
				}
				requireUpdate = true;

				if (changedPackages != null) {
					changedPackages.add(ai.packageName);
				}
			}

			if (allApps != null) {
				allApps.put(ai.packageName, ai);
			}
			allAppCaches.put(ai.packageName, cache);
		}
		// The size check catches saved entries for packages that are no longer listed, because the
		// loop never visits them.
		return allAppCaches.size() != caches.size() || requireUpdate;
	}

	/**
	 * A one-shot parse that caches nothing. QUERY_ACTIVITY yields a package info and
	 * QUERY_APP_METAINFO an application info. Any other queryType, an unknown package, an empty
	 * source path, or a directory or missing file yields null.
	 */
	public static Object parsePackageInfo(PackageManager packageManager, String packageName, ApplicationInfo dummyApp, int flags, int queryType) {
		Object result = null;
		if (dummyApp == null) {
			try {
				dummyApp = packageManager.getApplicationInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				return result;
			}
		}
		if (!TextUtils.isEmpty(dummyApp.publicSourceDir)) {
			File file = new File(dummyApp.publicSourceDir);
			if (file.isDirectory()) {
				return result;
			}
			if (!file.exists()) {
				return result;
			}
			PackageCache reader = PackageCache.createForSdk(null, dummyApp.publicSourceDir, 0);
			if (queryType == QUERY_ACTIVITY) {
				result = AltPackageParserCache.createPackageInfo(reader, flags);
			} else if (queryType == QUERY_APP_METAINFO) {
				result = AltPackageParserCache.createApplicationInfo(dummyApp, reader, flags);
			}
		}

		return result;
	}

	/**
	 * Type TYPE_PHONE_APP or TYPE_PLUGIN_APP selects that map, and any other value selects the
	 * merged map. The allApps and update sets are filled only on the call that builds cacheState;
	 * later calls leave them untouched.
	 */
	public Map<String, AltPackageParserCache> getPackageCacheMap(int type, Map<String, ApplicationInfo> allApps, Set<String> updatePhoneApps, Set<String> updatePluginApps) {
		synchronized (this) {
			if (cacheState == null) {
				CacheStore.CacheState fromDiskState = CacheStore.loadPackageCache();
				List<ApplicationInfo> phoneApps = packageManager.getPhoneAppApplications();
				List<ApplicationInfo> pluginApps = packageManager.getPluginApplicationInfoListByUid(AltClientImpl.getVuid(), 0);

				HashMap<String, AltPackageParserCache> phoneAppCaches = new HashMap<String, AltPackageParserCache>();
				HashMap<String, AltPackageParserCache> pluginAppCaches = new HashMap<String, AltPackageParserCache>();
				// 刷新两个缓存
				boolean requireUpdate = refreshCaches(phoneApps, fromDiskState.phoneApps, phoneAppCaches, updatePhoneApps, allApps);
				// Uses |= so the plugin list is refreshed even after the phone refresh has already
				// reported a change.
				requireUpdate |= refreshCaches(pluginApps, fromDiskState.pluginApps, pluginAppCaches, updatePluginApps, allApps);

				CacheStore.CacheState newState = new CacheStore.CacheState();
				newState.phoneApps = phoneAppCaches;
				newState.pluginApps = pluginAppCaches;
				newState.allApps.putAll(phoneAppCaches);
				// Plugin entries go in after phone entries, so a package present in both resolves
				// to its plugin cache.
				newState.allApps.putAll(pluginAppCaches);
				// 缓存有更新或者删除需要即使保存到磁盘
				if (requireUpdate) {
					// The write runs on its own thread, and the new state is used at once without
					// waiting for it.
					new CacheWriter(newState).start();
				}
				// 需要缓存到内存中，防止多次读取磁盘文件
				cacheState = newState;
			}
			// 返回相对应的Map
			Map<String, AltPackageParserCache> map;
			if (type == TYPE_PHONE_APP) {
				map = cacheState.phoneApps;
			} else if (type == TYPE_PLUGIN_APP) {
				map = cacheState.pluginApps;
			} else {
				map = cacheState.allApps;
			}
			// Returns a copy of the map so callers can iterate while the callbacks put or remove
			// entries; the cache objects themselves are shared.
			return new HashMap<String, AltPackageParserCache>(map);
		}
	}

	public Set<String> getProtectedBroadcasts() {
		return protectedBroadcasts;
	}

	/**
	 * Returns null for an uncached package or one without a shareUserId.
	 */
	public String getShareUserId(String packageName) {
		Map<String, AltPackageParserCache> caches = getPackageCacheMap(TYPE_MERGE, null, null, null);
		AltPackageParserCache cache = caches.get(packageName);
		return cache == null ? null : cache.shareUserId;
	}

	/**
	 * Checks the package's own requested permissions first, then the union over its shared user.
	 * Example: A requests CAMERA and B shares user "x" with A; for B, CAMERA is not in B's list,
	 * but the union built for "x" contains it, so the result is true.
	 */
	public boolean hasPermission(int uid, String permission, String packageName) {
		synchronized (this) {
			Map<String, AltPackageParserCache> caches = getPackageCacheMap(TYPE_MERGE, null, null, null);
			AltPackageParserCache cache = caches.get(packageName);
			boolean has = false;
			if (cache != null) {
				has = cache.requestedPermissions.contains(permission);
				if (!has && !TextUtils.isEmpty(cache.shareUserId)) {
					ArrayMap<String, WeakReference<Set<String>>> shareCache;
					// The inner lock covers only the get-or-create of the per-uid map.
					synchronized (sharedPermissionCache) {
						shareCache = sharedPermissionCache.get(uid);
						if (shareCache == null) {
							shareCache = new ArrayMap<String, WeakReference<Set<String>>>();
							sharedPermissionCache.put(uid, shareCache);
						}
					}
					WeakReference<Set<String>> cachedPerms = shareCache.get(cache.shareUserId);
					Set<String> hasPerms = cachedPerms != null ? cachedPerms.get() : null;
					if (hasPerms == null) {
						hasPerms = new HashSet<String>();
						for (AltPackageParserCache app : caches.values()) {
							if (TextUtils.equals(app.shareUserId, cache.shareUserId)) {
								hasPerms.addAll(app.requestedPermissions);
							}
						}
						shareCache.put(cache.shareUserId, new WeakReference<Set<String>>(hasPerms));
					}
					has = hasPerms.contains(permission);
				}
			}

			return has;
		}
	}

	/**
	 * Parsing happens outside the lock. A missing reader or a failed build removes the plugin
	 * entry.
	 */
	public void onPluginPackageChanged(String packageName) {
		PackageCache reader = sourceResolver.getPackage(packageName);
		AltPackageParserCache cache = null;
		if (reader != null) {
			cache = createCache(packageName, null, reader);
		}
		synchronized (this) {
			if (cache != null) {
				cacheState.pluginApps.put(packageName, cache);
			} else {
				cacheState.pluginApps.remove(packageName);
			}
			// allApps is rebuilt rather than patched, so a phone entry that a plugin entry was
			// shadowing comes back when the plugin is removed.
			cacheState.allApps.clear();
			cacheState.allApps.putAll(cacheState.phoneApps);
			cacheState.allApps.putAll(cacheState.pluginApps);
		}
	}

	/**
	 * Queries the real PackageManager. Any exception counts as uninstalled, which removes the
	 * phone entry.
	 */
	public void onSystemPackageChanged(String packageName) {
		AltPackageParserCache cache = null;
		ApplicationInfo app = null;
		try {
			app = context.getPackageManager().getApplicationInfo(packageName, 0);
		} catch (Exception e) {
		}
		if (app != null) {
			cache = createCache(packageName, app, null);
		}
		synchronized (this) {
			if (cache != null) {
				cacheState.phoneApps.put(packageName, cache);
			} else {
				cacheState.phoneApps.remove(packageName);
			}
			cacheState.allApps.clear();
			cacheState.allApps.putAll(cacheState.phoneApps);
			cacheState.allApps.putAll(cacheState.pluginApps);
		}
	}

	/**
	 * The QUERY_ values pick the result of parsePackageInfo, and the TYPE_ values pick the map in
	 * getPackageCacheMap. TYPE_MERGE and QUERY_ACTIVITY share the value 1 but feed different
	 * parameters.
	 */
	public static final int QUERY_ACTIVITY = 1;
	public static final int QUERY_APP_METAINFO = 2;
	public static final int TYPE_MERGE = 1;
	public static final int TYPE_PHONE_APP = 2;
	public static final int TYPE_PLUGIN_APP = 3;
}
