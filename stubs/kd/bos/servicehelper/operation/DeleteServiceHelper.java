package kd.bos.servicehelper.operation;

import java.util.Collection;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** Stand-in for the host platform (not part of the library): removes matching objects from the in-memory store. */
public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        Collection<DynamicObject> objects = BusinessDataServiceHelper.store(entityName).values();
        int size = objects.size();
        objects.removeIf(object -> Stream.of(filters).allMatch(filter -> filter.matches(object)));
        return size - objects.size();
    }
}
