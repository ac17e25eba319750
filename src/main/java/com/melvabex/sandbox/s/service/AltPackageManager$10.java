package com.melvabex.sandbox.s.service;

import android.os.Build;

import com.melvabex.sandbox.NativeUtils;

import java.io.File;

/**
 * Deletes one app's data and cache trees on a separate thread. dataDir and cacheDir must be
 * non-null.
 */
final class ResetNativeRunnable extends Thread {
    private File dataDir;
    private File cacheDir;
    private File sdcardDataDir;
    ResetNativeRunnable(File dataDir, File cacheDir, File sdcardDataDir) {
        this.dataDir = dataDir;
        this.cacheDir = cacheDir;
        this.sdcardDataDir = sdcardDataDir;
    }

    @Override
    public void run() {
        super.run();

        NativeUtils.nativeRmDir(dataDir.getAbsolutePath());
        NativeUtils.nativeRmDir(cacheDir.getAbsolutePath());
        // The external data directory is deleted only on Android N or later, and is needed only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            NativeUtils.nativeRmDir(sdcardDataDir.getAbsolutePath());
        }

    }
}
