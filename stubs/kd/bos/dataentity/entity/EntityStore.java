package kd.bos.dataentity.entity;

import java.util.*;
import java.util.function.Predicate;

/**
 * Stand-in for the hosting platform's persistence: records by entity name, in memory, each saved with an id.
 */
public final class EntityStore {
    private static final Map<String, Map<Object, DynamicObject>> DATA = new HashMap<>();
    private static long lastId = 1000;

    public static DynamicObject save(String entity, DynamicObject record) {
        if (record.get("id") == null) record.set("id", ++lastId);
        DATA.computeIfAbsent(entity, k -> new LinkedHashMap<>()).put(record.get("id"), record);
        return record;
    }

    public static List<DynamicObject> query(String entity, Predicate<DynamicObject> filter) {
        return DATA.getOrDefault(entity, Map.of()).values().stream().filter(filter).toList();
    }
}
