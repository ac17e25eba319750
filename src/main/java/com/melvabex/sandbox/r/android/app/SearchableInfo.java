package com.melvabex.sandbox.r.android.app;

import android.content.ComponentName;
import android.content.Context;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodInfo;
import com.melvabex.sandbox.r.StaticMethodDef;

import org.xmlpull.v1.XmlPullParser;

public class SearchableInfo {
    public static Class<?> Class = ClassDef.init(SearchableInfo.class, android.app.SearchableInfo.class);

    /**
     * Pinned: a public (Context, ActivityInfo, int) overload has the same name.
     */
    @MethodInfo({Context.class, XmlPullParser.class, ComponentName.class})
    public static StaticMethodDef<android.app.SearchableInfo> getActivityMetaData;
}
