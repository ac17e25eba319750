/*
 * Binds android.view.View by name and declares a handle to a click-listener field,
 * mOnClickListener, held directly on View.
 */
package com.melvabex.sandbox.r.android.view;

import android.view.View;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class ViewEclair {

    public static Class<?> Class = ClassDef.init(ViewEclair.class,
            "android.view.View");

    public static FieldDef<View.OnClickListener> mOnClickListener;
}
