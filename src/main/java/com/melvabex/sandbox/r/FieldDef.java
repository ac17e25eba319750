/*
 * Generic instance-field accessor bound by name through the definition field. Reads return null
 * and writes are dropped when access fails or the value has the wrong type.
 */
package com.melvabex.sandbox.r;

import java.lang.reflect.Field;

@SuppressWarnings("Unused")
public class FieldDef<T>
{
    private Field field;
    
    public FieldDef(Class<?> cls, Field refField) throws Exception {
        field = cls.getDeclaredField(refField.getName());
        field.setAccessible(true);
    }
    
    public T get(Object obj) {
        T result = null;
        try {
            // The cast to T is unchecked, so a wrong T surfaces only where the caller uses the
            // value.
            result = (T) field.get(obj);
        } catch (Exception e) {
        
        }
        return result;
    }
    
    public void set(Object obj, T v) {
        try {
            field.set(obj, v);
        } catch (Exception e) {
        
        }
    }
}
