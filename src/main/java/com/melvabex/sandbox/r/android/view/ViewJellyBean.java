/*
 * Binds android.view.View by name and declares an mListenerInfo handle on View. It also declares a
 * separate mOnClickListener handle in the nested ListenerInfo holder, which is bound to
 * View$ListenerInfo.
 */
package com.melvabex.sandbox.r.android.view;

import android.view.View;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.FieldDef;

public class ViewJellyBean {

    public static Class<?> Class = ClassDef.init(ViewJellyBean.class,
            "android.view.View");

    public static class ListenerInfo {
        public static Class<?> Class = ClassDef.init(ListenerInfo.class,
                "android.view.View$ListenerInfo");

        public static FieldDef<View.OnClickListener> mOnClickListener;
    }

    public static FieldDef<Object> mListenerInfo;
}
