package com.lanteren.xs.android.core.utils;

/**
 * Turns a property's text from the study into a value of a field's type: text (also for a field typed by one of its
 * supertypes, e.g. Comparable), the numbers (boxed or primitive),
 * booleans, characters and enum constants (by name). A blank number gives null for a boxed field.
 */
public class ObjectConverter {

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object convert(String value, Class<?> type) {
        if (type.isAssignableFrom(String.class)) {
            return value;
        }
        if (value == null) {
            return null;
        }
        String text = value.trim();
        // An array from comma-separated text, each part converted to the component type; blank text gives an empty array.
        if (type.isArray()) {
            String[] parts = text.isEmpty() ? new String[0] : text.split(",");
            Object array = java.lang.reflect.Array.newInstance(type.getComponentType(), parts.length);
            for (int i = 0; i < parts.length; i++) {
                java.lang.reflect.Array.set(array, i, convert(parts[i].trim(), type.getComponentType()));
            }
            return array;
        }
        if (text.isEmpty() && !type.isPrimitive()) {
            return null;
        }
        if (type == Integer.class || type == int.class) {
            return Integer.valueOf(text);
        } else if (type == Long.class || type == long.class) {
            return Long.valueOf(text);
        } else if (type == Double.class || type == double.class) {
            return Double.valueOf(text);
        } else if (type == Float.class || type == float.class) {
            return Float.valueOf(text);
        } else if (type == Short.class || type == short.class) {
            return Short.valueOf(text);
        } else if (type == Byte.class || type == byte.class) {
            return Byte.valueOf(text);
        } else if (type == Boolean.class || type == boolean.class) {
            return Boolean.valueOf(text);
        } else if (type == Character.class || type == char.class) {
            return text.charAt(0);
        } else if (type.isEnum()) {
            return Enum.valueOf((Class<? extends Enum>) type, text);
        }
        throw new IllegalArgumentException("Can't convert \"" + value + "\" to " + type.getName());
    }
}
