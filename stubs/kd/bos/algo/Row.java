// Stand-in for the platform's API: one row of a DataSet; column names are case-insensitive.
package kd.bos.algo;

import java.util.LinkedHashMap;
import java.util.Map;

public class Row {
    final Map<String, Object> values = new LinkedHashMap<>();

    public Row(Map<String, Object> values) {
        values.forEach((name, value) -> this.values.put(name.toLowerCase(), value));
    }

    public Object get(String field) {
        return values.get(field.toLowerCase());
    }

    public Long getLong(String field) {
        Object value = get(field);
        return value == null ? null : value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
    }

    /** Reads '1'/'0' flags. */
    public Boolean getBoolean(String field) {
        Object value = get(field);
        return value instanceof Boolean ? (Boolean) value : "1".equals(String.valueOf(value).trim());
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
