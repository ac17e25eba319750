/*
 * Mirror of java.nio.channels.spi.SelectorProvider with a static field handle named provider,
 * typed as SelectorProvider.
 */
package com.melvabex.sandbox.r.java.nio.channels.spi;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.StaticFieldDef;

public class SelectorProvider {
    public static Class<?> Class = ClassDef.init(SelectorProvider.class, java.nio.channels.spi.SelectorProvider.class);

    public static StaticFieldDef<java.nio.channels.spi.SelectorProvider> provider;
}
