package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

/** Stand-in for the host platform (not part of the library): a condition ("=", "in" or "not in") and the filters and-ed to it.
 * Values compare by their text, as a database coerces a parameter to the column. */
public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    private final List<QFilter> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(filter);
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter copy() {
        QFilter copy = new QFilter(property, cp, value);
        copy.nests.addAll(nests);
        return copy;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /**
     * Tests objects in memory, comparing values as text, for "=", "in" and "not in" only; the
     * platform's QFilter becomes a database condition and has more operators.
     */
    public boolean matches(DynamicObject object) {
        Collection<?> values = "=".equals(cp) ? List.of(String.valueOf(value))
            : value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
        String actual = String.valueOf(object.get(property));
        return values.stream().anyMatch(item -> Objects.equals(String.valueOf(item), actual)) != "not in".equals(cp)
            && nests.stream().allMatch(nest -> nest.matches(object));
    }
}
