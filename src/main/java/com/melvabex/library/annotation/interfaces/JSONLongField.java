/*
 * Marks a field to be filled with the JSON long under key; value is required and used when the key
 * is absent.
 */
package com.melvabex.library.annotation.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = {ElementType.FIELD})
@Retention(value = RetentionPolicy.RUNTIME)
public @interface JSONLongField {

    String key();

    long value();
}
