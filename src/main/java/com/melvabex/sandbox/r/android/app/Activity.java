package com.melvabex.sandbox.r.android.app;

import android.content.pm.ActivityInfo;
import android.os.IBinder;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class Activity {
    public static Class<?> Class = ClassDef.init(Activity.class, android.app.Activity.class);

    public static FieldDef<ActivityInfo> mActivityInfo;

    public static FieldDef<IBinder> mToken;
}
