/*
 * Mirror of ApplicationInfo, given to ClassDef.init as a class literal, declaring FieldDef<String>
 * entries for its two data-directory fields.
 */
package com.melvabex.sandbox.r.android.content.pm;

import android.content.pm.ApplicationInfo;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class ApplicationInfoN {
    public static Class<?> Class;
    public static FieldDef<String> credentialProtectedDataDir;
    public static FieldDef<String> deviceProtectedDataDir;

    static {
        Class = ClassDef.init(ApplicationInfoN.class, ApplicationInfo.class);
    }
}
