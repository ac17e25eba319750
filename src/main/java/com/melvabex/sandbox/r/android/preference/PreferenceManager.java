/*
 * Binds a holder to android.preference.PreferenceManager by Class object rather than by name. It
 * declares inflateFromResource returning a PreferenceScreen, with a Context, an int and a
 * PreferenceScreen as its annotated parameter types.
 */
package com.melvabex.sandbox.r.android.preference;

import android.content.Context;
import android.preference.PreferenceScreen;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodDef;
import com.melvabex.sandbox.r.MethodInfo;

public class PreferenceManager {

    public static Class<?> Class = ClassDef.init(PreferenceManager.class,
            android.preference.PreferenceManager.class);

    @MethodInfo({
            Context.class, int.class, PreferenceScreen.class})
    public static MethodDef<PreferenceScreen> inflateFromResource;
}
