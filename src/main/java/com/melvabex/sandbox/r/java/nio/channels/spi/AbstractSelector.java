/*
 * Mirror of java.nio.channels.spi.AbstractSelector with a handle to register, taking a selectable
 * channel, an int interest set and an attachment Object, and returning a SelectionKey.
 */
package com.melvabex.sandbox.r.java.nio.channels.spi;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.MethodDef;
import com.melvabex.sandbox.r.MethodInfo;

import java.nio.channels.SelectionKey;
import java.nio.channels.spi.AbstractSelectableChannel;

public class AbstractSelector {
    public static Class<?> Class = ClassDef.init(AbstractSelector.class, java.nio.channels.spi.AbstractSelector.class);

    @MethodInfo({AbstractSelectableChannel.class, int.class, Object.class})
    public static MethodDef<SelectionKey> register;
}
