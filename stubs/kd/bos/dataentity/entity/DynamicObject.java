package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the host platform (not part of the library): a map-backed object of one entity. */
public class DynamicObject {

    private final String entityName;

    /**
     * Any name is accepted and an unset one reads as null; platform objects hold only their entity
     * type's properties.
     */
    private final Map<String, Object> values = new HashMap<>();

    Object parent;

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public long getLong(String name) {
        return ((Number) get(name)).longValue();
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) values.computeIfAbsent(name, key -> new DynamicObjectCollection(this));
    }

    public Object getPkValue() {
        return get("id");
    }

    public Object getParent() {
        return parent;
    }
}
