// Stand-in for the platform's API: a schema-less data object; a property is registered in its type when first set.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.SubEntryProp;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        return get("id");
    }

    /** A dotted path reads through references. */
    public Object get(String path) {
        if (values.containsKey(path)) return values.get(path);
        int dot = path.indexOf('.');
        DynamicObject ref = dot < 0 ? null : getDynamicObject(path.substring(0, dot));
        return ref == null ? null : ref.get(path.substring(dot + 1));
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot > 0) {
            getDynamicObject(path.substring(0, dot)).set(path.substring(dot + 1), value);
            return;
        }
        type.getProperties().putIfAbsent(path, path);
        values.put(path, value);
    }

    /** An absent entry is created empty: an EntryProp on a main object, a SubEntryProp on an entry row. */
    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        Object rows = get(path);
        if (rows == null && path.indexOf('.') < 0) {
            DynamicObjectType itemType = new DynamicObjectType(path);
            EntryProp prop = (EntryProp) type.getProperties().computeIfAbsent(path, k ->
                    type instanceof MainEntityType ? new EntryProp(itemType) : new SubEntryProp(itemType));
            rows = new DynamicObjectCollection(prop.getDynamicCollectionItemPropertyType());
            values.put(path, rows);
        }
        return (DynamicObjectCollection) rows;
    }

    public DynamicObject getDynamicObject(String path) {
        return (DynamicObject) get(path);
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public long getLong(String path) {
        Object value = get(path);
        return value == null ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public int getInt(String path) {
        return (int) getLong(path);
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : "1".equals(String.valueOf(value));
    }

    public BigDecimal getBigDecimal(String path) {
        Object value = get(path);
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }
}
