package kd.bos.servicehelper;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/** Stand-in for the host platform (not part of the library): queries the in-memory store. */
public class QueryServiceHelper {

    /**
     * orderBys is ignored here; the platform sorts the keys by it.
     */
    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBys, int top) {
        return BusinessDataServiceHelper.store(entityName).values().stream()
            .filter(object -> Stream.of(filters).allMatch(filter -> filter.matches(object)))
            .limit(top).map(DynamicObject::getPkValue).collect(Collectors.toList());
    }
}
