/*
 * Fills the fields of an existing object from a JSONObject, using field annotations that give each
 * field's JSON key and either a fallback value or a class to build. unmarshall walks the target's
 * declared fields, reads the matching key with an org.json opt accessor and writes the result by
 * reflection. Nested objects and arrays of objects are built through a constructor that takes a
 * JSONObject. A failure on one field is logged, and the remaining fields are still filled.
 */
package com.melvabex.library.annotation;

import com.melvabex.sandbox.utilities.MyLog;
import com.melvabex.library.annotation.interfaces.JSONBooleanField;
import com.melvabex.library.annotation.interfaces.JSONIntegerField;
import com.melvabex.library.annotation.interfaces.JSONLongField;
import com.melvabex.library.annotation.interfaces.JSONObjectArrayField;
import com.melvabex.library.annotation.interfaces.JSONObjectField;
import com.melvabex.library.annotation.interfaces.JSONStringField;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUnmarshall {

    public static void unmarshall(JSONObject jsonObject, Object target) {
        if (target == null || jsonObject == null) return;
        // getDeclaredFields covers only the target's own class, so annotated fields declared in a
        // superclass are not filled.
        for (Field field : target.getClass().getDeclaredFields()) {
            try {
                // Lets private fields be written. Only the first matching annotation in this chain
                // is applied to a field.
                field.setAccessible(true);
                if (field.isAnnotationPresent(JSONIntegerField.class)) {
                    JSONIntegerField annotation = field.getAnnotation(JSONIntegerField.class);
                    // A missing key yields the annotation's value: key "count" with value 3 sets 3
                    // for {} and 7 for {"count":7}.
                    field.set(target, jsonObject.optInt(annotation.key(), annotation.value()));
                } else if (field.isAnnotationPresent(JSONLongField.class)) {
                    JSONLongField annotation = field.getAnnotation(JSONLongField.class);
                    field.set(target, jsonObject.optLong(annotation.key(), annotation.value()));
                } else if (field.isAnnotationPresent(JSONBooleanField.class)) {
                    JSONBooleanField annotation = field.getAnnotation(JSONBooleanField.class);
                    field.set(target, jsonObject.optBoolean(annotation.key(), annotation.value()));
                } else if (field.isAnnotationPresent(JSONStringField.class)) {
                    JSONStringField annotation = field.getAnnotation(JSONStringField.class);
                    field.set(target, jsonObject.optString(annotation.key(), annotation.value()));
                } else if (field.isAnnotationPresent(JSONObjectField.class)) {
                    JSONObjectField annotation = field.getAnnotation(JSONObjectField.class);
                    // The type must declare a constructor taking a JSONObject. A missing key
                    // passes null to that constructor.
                    Constructor<?> constructor = annotation.type().getDeclaredConstructor(JSONObject.class);
                    field.set(target, constructor.newInstance(jsonObject.optJSONObject(annotation.key())));
                } else if (field.isAnnotationPresent(JSONObjectArrayField.class)) {
                    JSONObjectArrayField annotation = field.getAnnotation(JSONObjectArrayField.class);
                    Constructor<?> constructor = annotation.type().getDeclaredConstructor(JSONObject.class);
                    List<Object> items = new ArrayList<>();
                    JSONArray array = jsonObject.optJSONArray(annotation.key());
                    // A missing or empty array leaves an empty list in the field rather than null.
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            items.add(constructor.newInstance(array.optJSONObject(i)));
                        }
                    }
                    field.set(target, items);
                }
            } catch (Exception e) {
                MyLog.e_e("<unmarshall> exception field=%s(%s)", e, field, target);
            }
        }
    }
}
