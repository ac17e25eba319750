/*
 * Accessor for a static int field of the target class, bound by name. get returns 0 on failure,
 * and set ignores failures.
 */
package com.melvabex.sandbox.r;

import java.lang.reflect.Field;

@SuppressWarnings("Unused")
public class StaticIntFieldDef
{
    private Field field;
    
    public StaticIntFieldDef(Class<?> cls, Field refField) throws Exception {
        field = cls.getDeclaredField(refField.getName());
        field.setAccessible(true);
    }
    
    public int get() {
        int result = 0;
        try {
            result = field.getInt(null);
        } catch (Exception e) {
        
        }
        return result;
    }
    
    public void set(int v) {
        try {
            field.setInt(null, v);
        } catch (Exception e) {
        
        }
    }
}
