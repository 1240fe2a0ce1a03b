/*
 * Parses the JSON with Jackson into a map and and-s one "=" condition per key onto the first one,
 * returning that first QFilter. Bad JSON fails with an IllegalArgumentException that names the
 * entity and the text.
 */
package kd.mpscmm.mscommon.freeze.core.filter;

import java.util.Map;

import kd.bos.orm.query.QFilter;

import org.apache.commons.lang3.StringUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 单据过滤: turns a setting's filter JSON, a header field to value object, into and-ed "="
 * conditions. A blank filter JSON gives null, which adds no condition.
 */
public class BillFilter {

    public static QFilter generateQFilter(String entityNumber, String filterJson) {
        if (StringUtils.isBlank(filterJson)) {
            return null;
        }
        Map<String, Object> conditions;
        try {
            conditions = new ObjectMapper().readValue(filterJson, Map.class);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(entityNumber + " filter JSON: " + filterJson, e);
        }
        // For {"billstatus":"C","a":1} the result is billstatus = C with a = 1 nested under it, in
        // the JSON's key order; an empty object {} gives null, just like a blank string.
        QFilter qFilter = null;
        for (Map.Entry<String, Object> condition : conditions.entrySet()) {
            QFilter filter = new QFilter(condition.getKey(), "=", condition.getValue());
            qFilter = qFilter == null ? filter : qFilter.and(filter);
        }
        return qFilter;
    }
}
