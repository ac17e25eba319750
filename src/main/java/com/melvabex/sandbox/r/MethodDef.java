/*
 * Resolves a method of a target class named after a definition field. A MethodInfo annotation
 * gives its exact parameter classes, and a MethodReflectionInfo annotation gives type names
 * resolved like CtorDef's. With neither, it takes the first declared method whose name matches.
 * invoke prints and swallows failures, returning null; invokeWithException lets them propagate.
 */
package com.melvabex.sandbox.r;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@SuppressWarnings("Unused")
public class MethodDef<T>
{
    private Method method;
    
    public MethodDef(Class<?> cls, Field refField) throws Exception {
        if (refField.isAnnotationPresent(MethodInfo.class)) {
            Class<?>[] args = refField.getAnnotation(MethodInfo.class).value();
            // Unlike CtorDef there is no fallback here: a missing overload throws to the caller,
            // and ClassDef then aborts the bind.
            method = cls.getDeclaredMethod(refField.getName(), args);
            method.setAccessible(true);
        } else if (refField.isAnnotationPresent(MethodReflectionInfo.class)) {
            String[] args = refField.getAnnotation(MethodReflectionInfo.class).value();
            Class<?>[] typeArgs = new Class<?>[args.length];
            for (int i = 0; i < args.length; ++i) {
                Class<?> primitiveClass = PrimitiveTypeUtil.getPrimitiveClass(args[i]);
                if (primitiveClass == null) {
                    typeArgs[i] = Class.forName(args[i]);
                } else {
                    typeArgs[i] = primitiveClass;
                }
            }
            method = cls.getDeclaredMethod(refField.getName(), typeArgs);
            method.setAccessible(true);
        } else {
            // getDeclaredMethods returns methods in no fixed order, so with overloads of the same
            // name the chosen one is not predictable; use an annotation to pin one.
            for (Method method_item : cls.getDeclaredMethods()) {
                if (method_item.getName().equals(refField.getName())) {
                    method = method_item;
                    method.setAccessible(true);
                    break;
                }
            }
            if (null == method) {
                throw new NoSuchMethodException(refField.getName());
            }
        }
    }
    
    /**
     * A null return means either a void or null result or a failed call; the two cannot be told
     * apart here.
     */
    public T invoke(Object obj, Object... args) {
        T result = null;
        try {
            result = (T) method.invoke(obj, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public T invokeWithException(Object obj, Object... args) throws Exception {
        // An exception thrown by the target arrives wrapped in InvocationTargetException.
        return (T) method.invoke(obj, args);
    }
}
