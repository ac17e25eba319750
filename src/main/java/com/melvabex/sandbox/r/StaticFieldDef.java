/*
 * Generic accessor for a static field of the target class, bound by name. Values are read and
 * written with a null receiver; failures give null or a dropped write.
 */
package com.melvabex.sandbox.r;

import java.lang.reflect.Field;

@SuppressWarnings("Unused")
public class StaticFieldDef<T>
{
    private Field field;
    
    public StaticFieldDef(Class<?> cls, Field refField) throws Exception {
        field = cls.getDeclaredField(refField.getName());
        field.setAccessible(true);
    }
    
    public T get() {
        T result = null;
        try {
            result = (T) field.get(null);
        } catch (Exception e) {
        
        }
        return result;
    }
    
    public void set(T v) {
        try {
            field.set(null, v);
        } catch (Exception e) {
        
        }
    }
}
