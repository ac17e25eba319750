/*
 * Marks a field to receive a list of type instances, one built from each element of the JSON array
 * under key.
 */
package com.melvabex.library.annotation.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = {ElementType.FIELD})
@Retention(value = RetentionPolicy.RUNTIME)
public @interface JSONObjectArrayField {

    String key();

    Class<?> type();
}
