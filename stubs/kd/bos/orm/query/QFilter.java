// Stand-in for the platform's API: a condition on a dotted property path (=, !=, in); and() joins in place.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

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
        nests.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    /** This filter and those joined to it. */
    public List<QFilter> flat() {
        List<QFilter> all = new ArrayList<>();
        all.add(this);
        nests.forEach(nest -> all.addAll(nest.flat()));
        return all;
    }

    /** Whether a value read at the property meets this filter alone; a reference compares its id. */
    public boolean test(Object propertyValue) {
        Object left = key(propertyValue);
        switch (cp) {
            case "=":
                return Objects.equals(left, key(value));
            case "!=":
                return left != null && !left.equals(key(value));
            case "in":
                return ((Collection<?>) value).stream().anyMatch(item -> Objects.equals(left, key(item)));
            default:
                throw new UnsupportedOperationException(cp);
        }
    }

    private static Object key(Object value) {
        if (value instanceof DynamicObject) value = ((DynamicObject) value).getPkValue();
        if (value instanceof Boolean) return (Boolean) value ? "1" : "0";
        return value == null ? null : value.toString();
    }
}
