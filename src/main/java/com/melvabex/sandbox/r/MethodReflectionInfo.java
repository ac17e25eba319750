/*
 * Field annotation, kept at runtime, that names parameter types as strings, resolved while binding
 * so classes need not be known at compile time.
 */
package com.melvabex.sandbox.r;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MethodReflectionInfo
{
    String[] value();
}
