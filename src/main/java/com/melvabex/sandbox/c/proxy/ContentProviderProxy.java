package com.melvabex.sandbox.c.proxy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.melvabex.sandbox.AltApplication;
import com.melvabex.sandbox.utilities.IntentMaker;

/**
 * Per-slot provider base of ProviderProxy$P<n> (authority prefix + n, process :P<n>). Calling it
 * with COMMAND_INIT starts the slot's process and runs the virtual process start there.
 */
public class ContentProviderProxy extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (IntentMaker.COMMAND_INIT.equals(method)) {
            AltApplication.onCreateFromProvider(getContext());
            return new Bundle();
        }
        return super.call(method, arg, extras);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
