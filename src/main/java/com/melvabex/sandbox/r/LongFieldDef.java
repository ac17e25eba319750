/*
 * Binds to a long instance field of the target class by name. get returns 0 on any failure, which
 * looks the same as a stored zero.
 */
package com.melvabex.sandbox.r;

import java.lang.reflect.Field;

@SuppressWarnings("Unused")
public class LongFieldDef
{
    private Field field;
    
    public LongFieldDef(Class<?> cls, Field refField) throws Exception {
        field = cls.getDeclaredField(refField.getName());
        field.setAccessible(true);
    }
    
    public long get(Object obj) {
        long result = 0;
        try {
            result = field.getLong(obj);
        } catch (Exception e) {
        
        }
        return result;
    }
    
    /**
     * setLong throws on a non-long field or a bad receiver; the exception is swallowed, so a
     * failed write is silent.
     */
    public void set(Object obj, long v) {
        try {
            field.setLong(obj, v);
        } catch (Exception e) {
        
        }
    }
}
