package kd.bos.servicehelper.operation;

import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Stand-in for the host platform (not part of the library): saves into the in-memory store, giving new objects a Long id. */
public class SaveServiceHelper {

    private static final AtomicLong IDS = new AtomicLong();

    /**
     * Keeps the given instances in memory; the platform writes them to its database.
     */
    public static DynamicObject[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            if (object.getPkValue() == null) {
                object.set("id", IDS.incrementAndGet());
            }
            BusinessDataServiceHelper.store(object.getEntityName()).put(object.getPkValue(), object);
        }
        return objects;
    }
}
