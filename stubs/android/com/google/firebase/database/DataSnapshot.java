package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Stand-in (see FirebaseDatabase): a node's key and value (a Map, a List, a String or a Number).
 */
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> type) {
        return (T) value;
    }

    /**
     * Maps the node into a bean, as the real client does: the no-argument constructor, then the
     * setter of each key that has one. Null when the node does not exist.
     */
    public <T> T getValue(Class<T> type) {
        if (value == null) {
            return null;
        }
        if (!(value instanceof Map)) {
            return type.cast(value);
        }
        try {
            T bean = type.getConstructor().newInstance();
            for (Method method : type.getMethods()) {
                String name = method.getName();
                if (name.startsWith("set") && name.length() > 3 && method.getParameterTypes().length == 1) {
                    Object field = ((Map<?, ?>) value).get(Character.toLowerCase(name.charAt(3)) + name.substring(4));
                    if (field != null) {
                        method.invoke(bean, method.getParameterTypes()[0] == String.class ? field.toString() : field);
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot map " + key + " to " + type.getName(), e);
        }
    }
}
