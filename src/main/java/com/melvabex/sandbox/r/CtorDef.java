/*
 * Resolves one constructor of a target class, chosen by the annotation on a definition field.
 * MethodInfo gives the parameter classes directly, and MethodReflectionInfo gives type names that
 * are resolved one by one. With neither annotation, the no-argument constructor is used. Both
 * newInstance methods return null instead of throwing.
 */
package com.melvabex.sandbox.r;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

@SuppressWarnings("Unused")
public class CtorDef<T>
{
    private Constructor ctor;
    
    public CtorDef(Class<?> cls, Field refField) throws Exception {
        if (refField.isAnnotationPresent(MethodInfo.class)) {
            Class<?>[] args = refField.getAnnotation(MethodInfo.class).value();
            ctor = cls.getDeclaredConstructor(args);
        } else if (refField.isAnnotationPresent(MethodReflectionInfo.class)) {
            String[] args = refField.getAnnotation(MethodReflectionInfo.class).value();
            Class<?>[] typeArgs = new Class<?>[args.length];
            try {
                for (int i = 0; i < args.length; ++i) {
                    // Primitive names map to their primitive classes and other names go to
                    // Class.forName, so ["int", "java.lang.String"] becomes (int.class,
                    // String.class).
                    Class<?> primitiveClass = PrimitiveTypeUtil.getPrimitiveClass(args[i]);
                    if (primitiveClass == null) {
                        typeArgs[i] = Class.forName(args[i]);
                    } else {
                        typeArgs[i] = primitiveClass;
                    }
                }
                ctor = cls.getDeclaredConstructor(typeArgs);
            } catch (Exception e) {
                e.printStackTrace();
                // If a name cannot be resolved or no constructor matches, the no-argument
                // constructor is tried instead; if that one is missing too, the exception leaves
                // the constructor.
                ctor = cls.getDeclaredConstructor();
            }
        } else {
            ctor = cls.getDeclaredConstructor();
        }
        ctor.setAccessible(true);
    }
    
    /**
     * Passes no arguments, so it only succeeds when the bound constructor takes none; otherwise
     * the failure is caught and null is returned.
     */
    public T newInstance() {
        T result = null;
        try {
            result = (T) ctor.newInstance();
        } catch (Exception e) {
        
        }
        return result;
    }
    
    /**
     * Arguments must match the bound parameter types, with primitives passed boxed; a mismatch or
     * a throwing constructor gives null.
     */
    public T newInstance(Object... args) {
        T result = null;
        try {
            result = (T) ctor.newInstance(args);
        } catch (Exception e) {
        
        }
        return result;
    }
}
