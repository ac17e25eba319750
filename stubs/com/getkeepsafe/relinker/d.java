package com.getkeepsafe.relinker;

import android.content.Context;

/**
 * Stand-in for the loader class of the relinker library under its shrunk name: hands each load on
 * to ReLinker.loadLibrary (com.getkeepsafe.relinker:relinker), reporting to the a.c callback.
 */
public final class d {
    public void a(Context context, String name, String version, final a.c callback) {
        ReLinker.loadLibrary(context, name, version, callback == null ? null : new ReLinker.LoadListener() {
            @Override
            public void success() {
                callback.a();
            }

            @Override
            public void failure(Throwable t) {
                callback.a(t);
            }
        });
    }
}
