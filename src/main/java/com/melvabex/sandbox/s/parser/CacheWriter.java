/*
 * Background thread that writes a CacheState's phone and plugin maps to packages_cache.ini through
 * writeCacheMap, then records in shared preferences whether the file can be used. On success it
 * stores version 5 and the current ROM string, which is what loadPackageCache checks. On any
 * failure it stores 0 and an empty string, so the next load ignores the file.
 */
package com.melvabex.sandbox.s.parser;

import android.os.Parcel;

import com.melvabex.sandbox.activity.LocalPackageService;
import com.melvabex.sandbox.utilities.SharedPreferencesHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class CacheWriter extends Thread {
	private CacheStore.CacheState state;
	private CacheStore owner;

	CacheWriter(CacheStore.CacheState state) {
		super();
		this.state = state;
	}

	@Override
	public final void run() {
		super.run();
		byte[] diskBytes = null;
		boolean outOfMemory = false;
		File file = LocalPackageService.getConfigPath("packages_cache.ini");

		Parcel parcel = Parcel.obtain();
		try {
			CacheStore.writeCacheMap(parcel, state.phoneApps);
			CacheStore.writeCacheMap(parcel, state.pluginApps);

			parcel.setDataPosition(0);
			try {
				diskBytes = parcel.marshall();
			} catch (OutOfMemoryError e) {
				outOfMemory = true;
				System.gc();
				Thread.sleep(2);
				try {
					diskBytes = parcel.marshall();
					outOfMemory = false;
				} catch (OutOfMemoryError ignored) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			outOfMemory = true;
		} finally {
			parcel.recycle();
		}


		// A failed write also marks the file invalid.
		if (diskBytes != null) {
			try {
				FileOutputStream stream = new FileOutputStream(file);
				stream.write(diskBytes);
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
				outOfMemory = true;
			}
		}


		if (!outOfMemory) {
			// This 5 must equal CacheStore.cacheFileVersion, or loadPackageCache will reject the
			// file.
			SharedPreferencesHelper.getInstance().setInt("pkgCacheFileVer", 5);
			SharedPreferencesHelper.getInstance().setString("romInfo", CacheStore.getRomInfo());
		} else {
			SharedPreferencesHelper.getInstance().setInt("pkgCacheFileVer", 0);
			SharedPreferencesHelper.getInstance().setString("romInfo", "");
		}
	}
}
