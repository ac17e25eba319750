package com.melvabex.sandbox.r.android.app;

import android.graphics.drawable.Icon;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class NotificationM {
    /**
     * The Icon fields behind getSmallIcon and getLargeIcon (API 23 on).
     */
    public static Class<?> Class = ClassDef.init(NotificationM.class, android.app.Notification.class);

    public static FieldDef<Icon> mSmallIcon;

    public static FieldDef<Icon> mLargeIcon;
}
