package com.melvabex.sandbox.r.android.app;

import android.content.pm.ProviderInfo;
import android.os.IInterface;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class IActivityManager {

    /**
     * Pre-Oreo holder, nested in IActivityManager; ContentProviderHolderOreo mirrors the later
     * top-level class.
     */
    public static class ContentProviderHolder {
        public static Class<?> Class = ClassDef.init(ContentProviderHolder.class, "android.app.IActivityManager$ContentProviderHolder");

        public static FieldDef<IInterface> provider;

        public static FieldDef<ProviderInfo> info;
    }
}
