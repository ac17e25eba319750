package com.melvabex.sandbox.badger;

import android.content.ContentValues;

/** Reads a launcher badge written as provider values. */
public interface IShortcutProviderBadger {
    void updateBadgerInfo(ContentValues values);
}
