package com.lanteren.xs.android.core.utils;

/**
 * Turns a property's text into the type of the field it is set on (ObjectCreator.setProperties).
 */
public final class ObjectConverter {

    private ObjectConverter() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object convert(String value, Class<?> type) {
        if (type == String.class || type == Object.class || type == CharSequence.class) {
            return value;
        }
        if (value == null) {
            return null;
        }
        String v = value.trim();
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(v);
        }
        if (type == long.class || type == Long.class) {
            return Long.valueOf(v);
        }
        if (type == float.class || type == Float.class) {
            return Float.valueOf(v);
        }
        if (type == double.class || type == Double.class) {
            return Double.valueOf(v);
        }
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(v);
        }
        if (type == short.class || type == Short.class) {
            return Short.valueOf(v);
        }
        if (type == byte.class || type == Byte.class) {
            return Byte.valueOf(v);
        }
        if (type == char.class || type == Character.class) {
            return v.charAt(0);
        }
        if (type.isEnum()) {
            return Enum.valueOf((Class<? extends Enum>) type, v);
        }
        throw new IllegalArgumentException("Cannot convert \"" + value + "\" to " + type.getName());
    }
}
