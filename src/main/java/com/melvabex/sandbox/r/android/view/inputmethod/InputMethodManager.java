/*
 * Binds android.view.inputmethod.InputMethodManager by Class object and declares an instance field
 * handle, mService, typed as an IInterface.
 */
package com.melvabex.sandbox.r.android.view.inputmethod;

import android.os.IInterface;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class InputMethodManager {

    public static Class<?> Class = ClassDef.init(InputMethodManager.class,
            android.view.inputmethod.InputMethodManager.class);

    public static FieldDef<IInterface> mService;
}
