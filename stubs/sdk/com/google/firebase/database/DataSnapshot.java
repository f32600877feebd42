package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Stand-in for Firebase Realtime Database's DataSnapshot: getValue(Class) maps a JSON object node
 * onto a new instance of the class through its public setters (key "adMobInter" → setAdMobInter,
 * matched without regard to case).
 */
public final class DataSnapshot {
    private final Object node;

    DataSnapshot(Object node) {
        this.node = node;
    }

    public boolean exists() {
        return node != null && node != JSONObject.NULL;
    }

    public <T> T getValue(Class<T> type) {
        if (!exists()) {
            return null;
        }
        if (type.isInstance(node)) {
            return type.cast(node);
        }
        if (!(node instanceof JSONObject)) {
            throw new IllegalArgumentException("node is not an object: " + node);
        }
        try {
            T bean = type.getConstructor().newInstance();
            JSONObject object = (JSONObject) node;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = object.get(key);
                for (Method method : type.getMethods()) {
                    // Firebase converts numbers for setters and throws DatabaseException on a
                    // mismatch; this stub throws IllegalArgumentException instead and silently
                    // skips any value a non-String setter cannot take, such as any primitive
                    // parameter.
                    if (method.getParameterCount() == 1 && method.getName().equalsIgnoreCase("set" + key)) {
                        Class<?> parameter = method.getParameterTypes()[0];
                        if (parameter == String.class) {
                            method.invoke(bean, value == JSONObject.NULL ? null : String.valueOf(value));
                        } else if (parameter.isInstance(value)) {
                            method.invoke(bean, value);
                        }
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException | org.json.JSONException e) {
            throw new IllegalArgumentException("cannot map node onto " + type.getName(), e);
        }
    }
}
