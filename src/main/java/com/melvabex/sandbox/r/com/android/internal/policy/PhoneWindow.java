/*
 * Mirrors the WindowManagerHolder nested in the platform PhoneWindow, which the platform keeps in
 * one of two packages. The outer PhoneWindow is only a holder and resolves no Class of its own.
 */
package com.melvabex.sandbox.r.com.android.internal.policy;

import android.os.IInterface;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.StaticFieldDef;

public class PhoneWindow {
    public static class WindowManagerHolder {
        public static Class<?> Class;
        static {
            // The policy.impl package is tried first; a null result is taken to mean the class is
            // absent there.
            Class = ClassDef.init(WindowManagerHolder.class, "com.android.internal.policy.impl.PhoneWindow$WindowManagerHolder");
            // Fall back to the alternative package location of the class
            if (Class == null) {
                Class = ClassDef.init(WindowManagerHolder.class, "com.android.internal.policy.PhoneWindow$WindowManagerHolder");
            }
        }

        /**
         * Static, so it is read without an instance of the holder.
         */
        public static StaticFieldDef<IInterface> sWindowManager;
    }
}
