package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

/** Stand-in for the host platform (not part of the library): the in-memory store, one map of objects by id per entity. */
public class BusinessDataServiceHelper {

    public static final Map<String, Map<Object, DynamicObject>> STORE = new HashMap<>();

    public static Map<Object, DynamicObject> store(String entityName) {
        return STORE.computeIfAbsent(entityName, key -> new LinkedHashMap<>());
    }

    /**
     * Returns the stored instances themselves; the platform loads fresh objects from the database.
     */
    public static DynamicObject[] load(Object[] pks, MainEntityType type) {
        Map<Object, DynamicObject> objects = store(type.getName());
        return Stream.of(pks).map(objects::get).filter(Objects::nonNull).toArray(DynamicObject[]::new);
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }
}
