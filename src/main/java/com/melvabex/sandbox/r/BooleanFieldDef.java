/*
 * Binds to a boolean field of a target class, found by the name of a field in a definition class.
 * get yields false and set does nothing when access fails, so a false result cannot be told apart
 * from a failed read.
 */
package com.melvabex.sandbox.r;

import java.lang.reflect.Field;

@SuppressWarnings("Unused")
public class BooleanFieldDef
{
    private Field field;
    
    /**
     * getDeclaredField searches only cls itself, not its superclasses; a missing name throws out
     * of the constructor.
     */
    public BooleanFieldDef(Class<?> cls, Field refField) throws Exception {
        field = cls.getDeclaredField(refField.getName());
        field.setAccessible(true);
    }
    
    public boolean get(Object obj) {
        boolean result = false;
        try {
            result = field.getBoolean(obj);
        } catch (Exception e) {
        
        }
        return result;
    }
    
    public void set(Object obj, boolean v) {
        try {
            field.setBoolean(obj, v);
        } catch (Exception e) {
        
        }
    }
}
