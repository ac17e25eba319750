/*
 * Binds Messenger by class literal and exposes its static CREATOR, typed as a Parcelable.Creator
 * of Messenger.
 */
package com.melvabex.sandbox.r.android.os;

import android.os.Parcelable;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.StaticFieldDef;

public class Messenger {
    public static Class<?> Class = ClassDef.init(Messenger.class, android.os.Messenger.class);
    public static StaticFieldDef<Parcelable.Creator<android.os.Messenger>> CREATOR;
}
