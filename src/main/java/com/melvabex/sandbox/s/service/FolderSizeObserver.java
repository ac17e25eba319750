/*
 * Observer that copies the size reported by a native folder scan into the first slot of a
 * caller-owned array.
 */
package com.melvabex.sandbox.s.service;

final class FolderSizeObserver extends NativeObserverBase {
    private PackageSizeCalculator listener;

    private long[] size;
    FolderSizeObserver(long[] size) {
        this.size = size;
    }

    @Override
    public final void onResult(int i, long size) {
        // Only results tagged 1 are stored, and any other tag is ignored.
        if (i == 1) {
            this.size[0] = size;
            return;
        }
    }
}
