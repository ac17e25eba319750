/*
 * Mirror of android.app.ContentProviderHolder exposing its provider and info instance fields. It
 * also exposes the static CREATOR, which by Parcelable convention rebuilds holders from a Parcel.
 */
package com.melvabex.sandbox.r.android.app;

import android.content.pm.ProviderInfo;
import android.os.IInterface;
import android.os.Parcelable;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;
import com.melvabex.sandbox.r.StaticFieldDef;

public class ContentProviderHolderOreo {

    public static Class<?> Class = ClassDef.init(ContentProviderHolderOreo.class, "android.app.ContentProviderHolder");

    public static FieldDef<IInterface> provider;

    public static FieldDef<ProviderInfo> info;

    public static StaticFieldDef<Parcelable.Creator> CREATOR;
}
