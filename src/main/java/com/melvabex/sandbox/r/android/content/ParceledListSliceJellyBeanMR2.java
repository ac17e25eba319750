package com.melvabex.sandbox.r.android.content;

import com.melvabex.sandbox.r.ClassDef;
import com.melvabex.sandbox.r.CtorDef;
import com.melvabex.sandbox.r.MethodInfo;

import java.util.List;

public class ParceledListSliceJellyBeanMR2 {
    public static Class<?> Class = ClassDef.init(ParceledListSliceJellyBeanMR2.class, "android.content.pm.ParceledListSlice");

    @MethodInfo(List.class)
    public static CtorDef<Object> ctor;
}
