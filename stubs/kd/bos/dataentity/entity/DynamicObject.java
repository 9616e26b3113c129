package kd.bos.dataentity.entity;

import java.util.*;

/**
 * Stand-in for the hosting platform's record: named field values with get and set.
 */
public class DynamicObject {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject() {
    }

    public DynamicObject(Map<String, Object> values) {
        this.values.putAll(values);
    }

    public Object get(String name) {
        return values.get(name);
    }

    public DynamicObject set(String name, Object value) {
        values.put(name, value);
        return this;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public String toString() {
        return values.toString();
    }
}
