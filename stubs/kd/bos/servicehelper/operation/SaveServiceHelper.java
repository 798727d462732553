// Stand-in for the platform's API: saves give new objects and rows Long ids and store copies.
package kd.bos.servicehelper.operation;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SaveServiceHelper {
    private static final AtomicLong IDS = new AtomicLong(1_000_000L);

    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject object : dataEntities) {
            giveIds(object);
            BusinessDataServiceHelper.stored(object.getDataEntityType().getName())
                    .put(object.getPkValue(), BusinessDataServiceHelper.copy(object));
        }
        return Arrays.stream(dataEntities).map(DynamicObject::getPkValue).toArray();
    }

    private static void giveIds(DynamicObject object) {
        if (object.getLong("id") == 0L) object.set("id", IDS.incrementAndGet());
        for (Object value : object.getDataEntityType().getProperties().keySet().stream().map(object::get).toArray()) {
            if (value instanceof DynamicObjectCollection) ((DynamicObjectCollection) value).forEach(SaveServiceHelper::giveIds);
        }
    }
}
