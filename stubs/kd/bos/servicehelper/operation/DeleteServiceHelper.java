// Stand-in for the platform's API: deletes from the in-memory entity store the objects that meet the filters.
package kd.bos.servicehelper.operation;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class DeleteServiceHelper {
    public static int delete(String entityNumber, QFilter[] filters) {
        Object[] ids = QueryServiceHelper.rows(entityNumber, List.of("id"), filters).stream().map(row -> row.get("id")).distinct().toArray();
        for (Object id : ids) {
            BusinessDataServiceHelper.stored(entityNumber).remove(id);
        }
        return ids.length;
    }
}
