// Stand-in for the platform's API: flat queries over the in-memory entity store, one row per combination of
// the entry rows that the fields and filters name; fields are "path alias" or "path as alias".
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityNumber, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection(new DynamicObjectType(entityNumber));
        for (Map<String, Object> row : select(entityNumber, selectFields, filters)) {
            row.forEach(result.addNew()::set);
        }
        return result;
    }

    public static boolean exists(String entityNumber, QFilter[] filters) {
        return !rows(entityNumber, List.of(), filters).isEmpty();
    }

    /**
     * This stub ignores algoKey and orderBys, so rows come back in the store's insertion order
     * rather than sorted as the platform's query sorts them.
     */
    public static DataSet queryDataSet(String algoKey, String entityNumber, String selectFields, QFilter[] filters, String orderBys) {
        return new DataSet(select(entityNumber, selectFields, filters).stream().map(Row::new).collect(Collectors.toList()));
    }

    private static List<Map<String, Object>> select(String entityNumber, String selectFields, QFilter[] filters) {
        List<String[]> fields = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            String[] words = field.trim().split("\\s+");
            fields.add(new String[]{words[0], words[words.length - 1]});
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> row : rows(entityNumber, fields.stream().map(f -> f[0]).collect(Collectors.toList()), filters)) {
            Map<String, Object> flat = new LinkedHashMap<>();
            for (String[] field : fields) {
                Object value = row.get(field[0]);
                flat.put(field[1], value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            result.add(flat);
        }
        return result;
    }

    /**
     * For each stored object (a fresh copy under key ""), every combination of entry rows (under "#" + entry path)
     * with the values of the paths, kept when it meets every filter; a null filter is ignored (stand-in only).
     */
    public static List<Map<String, Object>> rows(String entityNumber, List<String> paths, QFilter[] filters) {
        List<QFilter> all = new ArrayList<>();
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null) all.addAll(filter.flat());
            }
        }
        List<String> bound = new ArrayList<>(paths);
        all.forEach(filter -> bound.add(filter.getProperty()));
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject object : List.copyOf(BusinessDataServiceHelper.stored(entityNumber).values())) {
            List<Map<String, Object>> rows = new ArrayList<>();
            rows.add(new HashMap<>(Map.of("", BusinessDataServiceHelper.copy(object))));
            for (String path : bound) {
                List<Map<String, Object>> next = new ArrayList<>();
                rows.forEach(row -> bind(row, row.get(""), path.split("\\."), 0, path, next));
                rows = next;
            }
            for (Map<String, Object> row : rows) {
                if (all.stream().allMatch(filter -> filter.test(row.get(filter.getProperty())))) result.add(row);
            }
        }
        return result;
    }

    private static void bind(Map<String, Object> row, Object current, String[] names, int i, String path, List<Map<String, Object>> out) {
        if (current instanceof DynamicObjectCollection) {
            String entry = "#" + String.join(".", List.of(names).subList(0, i));
            if (!row.containsKey(entry)) {
                for (DynamicObject entryRow : (DynamicObjectCollection) current) {
                    Map<String, Object> combination = new HashMap<>(row);
                    combination.put(entry, entryRow);
                    bind(combination, entryRow, names, i, path, out);
                }
                return;
            }
            current = row.get(entry);
        }
        if (i == names.length) {
            row.put(path, current);
            out.add(row);
        } else {
            bind(row, current instanceof DynamicObject ? ((DynamicObject) current).get(names[i]) : null, names, i + 1, path, out);
        }
    }
}
