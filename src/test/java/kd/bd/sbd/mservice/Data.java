/*
 * Test helper that creates, adds entry rows to, saves and counts entity objects through the
 * service helpers, with field values given as alternating name and value pairs.
 */
package kd.bd.sbd.mservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Puts data into the stand-in store as a user would. */
class Data {
    static DynamicObject of(String entity, Object... fieldValues) {
        return set(BusinessDataServiceHelper.newDynamicObject(entity), fieldValues);
    }

    static DynamicObject row(DynamicObject owner, String entry, Object... fieldValues) {
        // The new row is appended to the owner's entry collection before its fields are set.
        return set(owner.getDynamicObjectCollection(entry).addNew(), fieldValues);
    }

    static DynamicObject save(DynamicObject object) {
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    /** The number of objects whose fields have the values, given as field, value, field, value... */
    static int count(String entity, Object... fieldValues) {
        // "id != 0" is the base filter the pairs are and-ed onto. With no pairs, every object with
        // a nonzero id is counted.
        QFilter filter = new QFilter("id", "!=", 0L);
        for (int i = 0; i < fieldValues.length; i += 2) filter.and(new QFilter((String) fieldValues[i], "=", fieldValues[i + 1]));
        return BusinessDataServiceHelper.load(entity, "id", filter.toArray()).length;
    }

    private static DynamicObject set(DynamicObject object, Object[] fieldValues) {
        // An odd number of arguments throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < fieldValues.length; i += 2) object.set((String) fieldValues[i], fieldValues[i + 1]);
        return object;
    }
}
