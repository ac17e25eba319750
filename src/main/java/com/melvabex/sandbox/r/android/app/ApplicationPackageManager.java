/*
 * Mirror of android.app.ApplicationPackageManager exposing its mPM instance field, typed as an
 * IInterface.
 */
package com.melvabex.sandbox.r.android.app;

import android.os.IInterface;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class ApplicationPackageManager {

    public static Class<?> Class = ClassDef.init(ApplicationPackageManager.class, "android.app.ApplicationPackageManager");

    public static FieldDef<IInterface> mPM;
}
