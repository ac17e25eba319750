package com.melvabex.sandbox.core.hook.oem;

import android.content.res.TypedArray;

/**
 * Styled attributes of one package theme, as cached by AttributeCache.
 */
public final class OemHook {
    public final TypedArray extras;

    public OemHook(TypedArray extras) {
        this.extras = extras;
    }
}
