/*
 * Base for native scan observers. Subclasses supply onResult, and the defaults report the scan as
 * never cancelled, with a cancel-check threshold of 20.
 */
package com.melvabex.sandbox.s.service;

import com.melvabex.sandbox.NativeObserver;

abstract class NativeObserverBase implements NativeObserver {
    @Override
    public abstract void onResult(int i, long size);

    @Override
    public boolean isCancled() {
        return false;
    }

    @Override
    public int cancelCheckThreshold() {
        return 20;
    }

    private PackageSizeCalculator listener;
}
