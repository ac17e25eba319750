package com.melvabex.sandbox.badger;

import android.content.Intent;

/** Reads a launcher badge broadcast of one action. */
public interface IShortcutBadger {
    BadgerModel getBadgeInfo(Intent intent);

    String getAction();
}
