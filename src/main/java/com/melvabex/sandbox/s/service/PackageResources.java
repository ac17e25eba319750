/*
 * Pairs a package context with its per-theme maps of cached OemHook results; the no-argument
 * constructor leaves both fields null.
 */
package com.melvabex.sandbox.s.service;

import android.content.Context;
import android.util.SparseArray;

import com.melvabex.sandbox.core.hook.oem.OemHook;

import java.util.HashMap;

public final class PackageResources {
    public Context context;
    SparseArray<HashMap<int[], OemHook>> stylesByTheme;

    public PackageResources() {
    }

    public PackageResources(Context context) {
        this.stylesByTheme = new SparseArray<>();
        this.context = context;
    }
}
