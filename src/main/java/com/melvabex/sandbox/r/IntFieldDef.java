/*
 * Binds to an int instance field of the target class by name. get returns 0 on any failure, which
 * looks the same as a stored zero.
 */
package com.melvabex.sandbox.r;

import java.lang.reflect.Field;

@SuppressWarnings("Unused")
public class IntFieldDef
{
    private Field field;
    
    public IntFieldDef(Class<?> cls, Field refField) throws Exception {
        field = cls.getDeclaredField(refField.getName());
        field.setAccessible(true);
    }
    
    public int get(Object obj) {
        int result = 0;
        try {
            result = field.getInt(obj);
        } catch (Exception e) {
        
        }
        return result;
    }
    
    /**
     * setInt throws on a non-int field or a bad receiver; the exception is swallowed, so a failed
     * write is silent.
     */
    public void set(Object obj, int v) {
        try {
            field.setInt(obj, v);
        } catch (Exception e) {
        
        }
    }
}
