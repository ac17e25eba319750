/*
 * Recognises Java primitive type names, including void. It maps each name to its primitive Class,
 * so reflected lookups can resolve primitive parameters given as strings.
 */
package com.melvabex.sandbox.r;

public class PrimitiveTypeUtil
{
    /**
     * Matching is exact and case-sensitive: "int" is true, "Integer" and null are false.
     */
    public static final boolean isPrimitive(String str) {
        if (str != null) {
            return (str.equals("byte")
                    || str.equals("short") || str.equals("int") || str.equals("long")
                    || str.equals("char") || str.equals("float") || str.equals("double")
                    || str.equals("boolean") || str.equals("void"));
        }
        return false;
    }
    
    /**
     * Returns the primitive Class for the nine names, for example "int" to int.class, and null for
     * anything else, so callers know to use Class.forName. Unlike isPrimitive, a null name throws
     * NullPointerException.
     */
    public static final Class<?> getPrimitiveClass(String typeName) {
        if (typeName.equals("int")) {
            return Integer.TYPE;
        } else if (typeName.equals("long")) {
            return Long.TYPE;
        } else if (typeName.equals("boolean")) {
            return Boolean.TYPE;
        } else if (typeName.equals("byte")) {
            return Byte.TYPE;
        } else if (typeName.equals("short")) {
            return Short.TYPE;
        } else if (typeName.equals("char")) {
            return Character.TYPE;
        } else if (typeName.equals("float")) {
            return Float.TYPE;
        } else if (typeName.equals("double")) {
            return Double.TYPE;
        } else if (typeName.equals("void")) {
            return Void.TYPE;
        } else {
            return null;
        }
    }
}
