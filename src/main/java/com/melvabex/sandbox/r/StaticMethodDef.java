/*
 * Wraps one static method of a class found by reflection. The method is named after the Field
 * passed in, and it is called with a null receiver. Its parameter list comes from a MethodInfo
 * annotation (Class objects) or a MethodReflectionInfo annotation (type names). With neither, it
 * takes the first declared method with that name. invoke turns any failure into null, while
 * invokeWithException lets it propagate.
 */
package com.melvabex.sandbox.r;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StaticMethodDef<T> {

	private Method method;

	public StaticMethodDef(Class<?> cls, Field ctorInfoRef) throws Exception {
		if (ctorInfoRef.isAnnotationPresent(MethodInfo.class)) {
			MethodInfo mi = ctorInfoRef.getAnnotation(MethodInfo.class);
			method = cls.getDeclaredMethod(ctorInfoRef.getName(), mi.value());
			method.setAccessible(true);
		} else if (ctorInfoRef.isAnnotationPresent(MethodReflectionInfo.class)) {
			MethodReflectionInfo mri = ctorInfoRef.getAnnotation(MethodReflectionInfo.class);
			String[] paramTypes = mri.value();
			// Each type name is first tried as a primitive via PrimitiveTypeUtil; a null there
			// means it is a class name that Class.forName must resolve, which throws if the class
			// is absent.
			Class<?>[] paramClass = new Class[paramTypes.length];
			for (int i = 0; i < paramTypes.length; i++) {
				Class<?> primitiveClass = PrimitiveTypeUtil.getPrimitiveClass(paramTypes[i]);
				if (primitiveClass == null) {
					paramClass[i] = Class.forName(paramTypes[i]);
				} else {
					paramClass[i] = primitiveClass;
				}
			}
			method = cls.getDeclaredMethod(ctorInfoRef.getName(), paramClass);
			method.setAccessible(true);
		} else {
			// With no annotation, overloads are not told apart: whichever same-named method comes
			// first in getDeclaredMethods order wins, and that order is unspecified.
			Method[] ms = cls.getDeclaredMethods();
			for (Method m : ms) {
				if (m.getName().equals(ctorInfoRef.getName())) {
					this.method = m;
					method.setAccessible(true);
					return;
				}
			}
			throw new NoSuchMethodException(ctorInfoRef.getName());
		}
	}

	@SuppressWarnings("unchecked")
	public T invoke(Object ... args) {
		try {
			// Any reflection or target exception is swallowed, so a null result cannot be told
			// apart from a failed call or a void method.
			return (T) method.invoke(null, args);
		} catch (Exception ignored) {}
		return null;
	}

	@SuppressWarnings("unchecked")
	public T invokeWithException(Object ... args) throws Exception {
		return (T) method.invoke(null, args);
	}
}
