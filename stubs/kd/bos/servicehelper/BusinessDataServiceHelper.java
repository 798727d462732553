// Stand-in for the platform's API: the in-memory entity store (entity number -> objects by id), alive for the JVM's run.
// Loads return copies; a property holding an object of another entity is read fresh from the store.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    private static final Map<String, Map<Object, DynamicObject>> STORE = new ConcurrentHashMap<>();

    public static DynamicObject newDynamicObject(String entityNumber) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityNumber));
    }

    /** The objects for which some combination of entry rows meets every filter; all fields are loaded. */
    public static DynamicObject[] load(String entityNumber, String selectProperties, QFilter[] filters) {
        return QueryServiceHelper.rows(entityNumber, List.of(), filters).stream()
                .map(row -> row.get("")).distinct().toArray(DynamicObject[]::new);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        Map<Object, DynamicObject> objects = stored(type.getName());
        return Arrays.stream(pks).map(objects::get).filter(Objects::nonNull)
                .map(BusinessDataServiceHelper::copy).toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityNumber) {
        DynamicObject object = stored(entityNumber).get(pk);
        return object == null ? null : copy(object);
    }

    /** The stored objects of an entity by id (stand-in only). */
    public static Map<Object, DynamicObject> stored(String entityNumber) {
        return STORE.computeIfAbsent(entityNumber, k -> new LinkedHashMap<>());
    }

    /** A copy with its rows; references are read fresh from the store (stand-in only). */
    public static DynamicObject copy(DynamicObject source) {
        DynamicObject target = new DynamicObject(source.getDataEntityType());
        copyInto(source, target);
        return target;
    }

    private static void copyInto(DynamicObject source, DynamicObject target) {
        for (String name : List.copyOf(source.getDataEntityType().getProperties().keySet())) {
            Object value = source.get(name);
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    copyInto(row, target.getDynamicObjectCollection(name).addNew());
                }
            } else if (value instanceof DynamicObject && ((DynamicObject) value).getDataEntityType() instanceof MainEntityType) {
                DynamicObject ref = (DynamicObject) value;
                DynamicObject fresh = stored(ref.getDataEntityType().getName()).get(ref.getPkValue());
                target.set(name, copy(fresh == null ? ref : fresh));
            } else if (value != null) {
                target.set(name, value);
            }
        }
    }
}
