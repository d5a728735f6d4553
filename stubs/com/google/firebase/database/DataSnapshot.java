// Stand-in for Firebase Realtime Database, which no registry serves: a child's JSON object, whose
// keys getValue sets onto the bean's String setters of the same name.
package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Iterator;

public class DataSnapshot {
    private final JSONObject value;

    DataSnapshot(JSONObject value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> type) {
        if (value == null) {
            return null;
        }
        try {
            T bean = type.getConstructor().newInstance();
            for (Iterator<String> keys = value.keys(); keys.hasNext(); ) {
                String key = keys.next();
                String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
                for (Method method : type.getMethods()) {
                    if (method.getName().equals(setter) && method.getParameterTypes().length == 1
                            && method.getParameterTypes()[0] == String.class) {
                        method.invoke(bean, value.optString(key));
                    }
                }
            }
            return bean;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot convert to " + type.getName(), e);
        }
    }
}
