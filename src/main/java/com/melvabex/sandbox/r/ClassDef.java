/*
 * Binds definition classes to real classes. For each static field in defCls whose type is one of
 * the eight wrapper types, it stores a new wrapper built against refCls under that field's name. A
 * CtorDef field is bound last, separately.
 */
package com.melvabex.sandbox.r;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("Unused")
public class ClassDef
{
    /**
     * Maps each wrapper type to its (Class, Field) constructor. The lookup is by exact field type,
     * so a field declared as a subclass of a wrapper is skipped.
     */
    private static HashMap<Class<?>, Constructor> clsMap = new HashMap<Class<?>, Constructor>();
    
    static {
        try {
            clsMap.put(FieldDef.class, FieldDef.class.getConstructor(Class.class, Field.class));
            clsMap.put(MethodDef.class, MethodDef.class.getConstructor(Class.class, Field.class));
            clsMap.put(IntFieldDef.class, IntFieldDef.class.getConstructor(Class.class, Field.class));
            clsMap.put(LongFieldDef.class, LongFieldDef.class.getConstructor(Class.class, Field.class));
            clsMap.put(BooleanFieldDef.class, BooleanFieldDef.class.getConstructor(Class.class, Field.class));
            clsMap.put(StaticFieldDef.class, StaticFieldDef.class.getConstructor(Class.class, Field.class));
            clsMap.put(StaticIntFieldDef.class, StaticIntFieldDef.class.getConstructor(Class.class, Field.class));
            clsMap.put(StaticMethodDef.class, StaticMethodDef.class.getConstructor(Class.class, Field.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * A class name that Class.forName cannot load gives null, the same result as a failed bind.
     */
    public static Class<?> init(Class<?> defCls, String refCls) {
        Class<?> cls = null;
        try {
            cls = init(defCls, Class.forName(refCls));
        } catch (Exception e) {

        }
        return cls;
    }
    public static Class<?> init(Class<?> defCls, Class<?> refCls) {
        HashMap<Field, Object> map = new HashMap<Field, Object>();
        try {
            Field ctorField = null;
            // Only static fields are handled. Since setAccessible is never called on them, they
            // must be accessible from ClassDef, or get and set throw and the whole bind fails.
            for (Field f : defCls.getDeclaredFields()) {
                if (0 != (f.getModifiers() & Modifier.STATIC)) {
                    Class<?> fCls = f.getType();
                    Constructor ctor = clsMap.get(fCls);
                    if (null != ctor) {
                        // The previous value is saved before replacement so the failure path below
                        // can put it back.
                        map.put(f, f.get(null));
                        // Each wrapper constructor looks up the member in refCls by this field's
                        // name. A missing member throws here, stops the loop and triggers the
                        // restore, so the method returns null.
                        f.set(null, ctor.newInstance(refCls, f));
                    } else if (fCls == CtorDef.class) {
                        // If several CtorDef fields exist, only the last one seen is bound.
                        ctorField = f;
                    }
                }
            }
            if (null == ctorField) {
                return refCls;
            }

            Object ctorBackup = ctorField.get(null);
            // Unlike the other wrappers, a constructor that cannot be bound is not fatal: the old
            // value is restored and refCls is still returned.
            try {
                ctorField.set(null, new CtorDef<Object>(refCls, ctorField));
            } catch (Exception e) {
                try {
                    ctorField.set(null, ctorBackup);
                } catch (Exception e2) {

                }
            }

            return refCls;
        } catch (Exception e) {

        }
        // Binding failed: put back the original values of the fields already replaced.
        for (Map.Entry<Field, Object> entry : map.entrySet()) {
            try {
                entry.getKey().set(null, entry.getValue());
            } catch (Exception e) {

            }
        }
        return null;
    }
}
