/*
 * Field annotation, kept at runtime, that lists exact parameter classes so MethodDef and CtorDef
 * pick one overload.
 */
package com.melvabex.sandbox.r;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MethodInfo
{
    Class<?>[] value();
    
}
