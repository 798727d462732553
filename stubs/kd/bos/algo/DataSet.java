// Stand-in for the platform's API: rows in memory, read once by iteration.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {
    private final List<Row> rows;
    private int next;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    private List<Row> rest() {
        return rows.subList(next, rows.size());
    }

    @Override
    public boolean hasNext() {
        return next < rows.size();
    }

    @Override
    public Row next() {
        return rows.get(next++);
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    /**
     * This stub's close does nothing, whereas the platform's DataSet releases its resources on
     * close.
     */
    @Override
    public void close() {
    }

    public DataSet copy() {
        return new DataSet(new ArrayList<>(rest()));
    }

    public int count(String field, boolean onlyDistinct) {
        return (int) (onlyDistinct ? rest().stream().map(row -> row.get(field)).distinct().count() : rest().size());
    }

    public DataSet top(int n) {
        return new DataSet(new ArrayList<>(rest().subList(0, Math.min(n, rest().size()))));
    }

    public boolean isEmpty() {
        return !hasNext();
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(rest(), fields);
    }

    public JoinDataSet leftJoin(DataSet right) {
        return new JoinDataSet(rest(), right.rest());
    }

    public static class GroupbyDataSet {
        private final List<Row> rows;
        private final String[] fields;
        private String maxField;

        GroupbyDataSet(List<Row> rows, String[] fields) {
            this.rows = rows;
            this.fields = fields;
        }

        public GroupbyDataSet max(String field) {
            maxField = field;
            return this;
        }

        /** One row per group: the group's fields and the greatest value of the max field. */
        @SuppressWarnings({"unchecked", "rawtypes"})
        public DataSet finish() {
            Map<List<Object>, Row> groups = new LinkedHashMap<>();
            for (Row row : rows) {
                groups.merge(Arrays.stream(fields).map(row::get).collect(Collectors.toList()), row,
                        (group, next) -> ((Comparable) next.get(maxField)).compareTo(group.get(maxField)) > 0 ? next : group);
            }
            List<Row> result = new ArrayList<>();
            for (Row group : groups.values()) {
                Map<String, Object> values = new LinkedHashMap<>();
                Arrays.stream(fields).forEach(field -> values.put(field, group.get(field)));
                values.put(maxField, group.get(maxField));
                result.add(new Row(values));
            }
            return new DataSet(result);
        }
    }

    public static class JoinDataSet {
        private final List<Row> left;
        private final List<Row> right;
        private String leftField;
        private String rightField;
        private String[] selectFields;

        JoinDataSet(List<Row> left, List<Row> right) {
            this.left = left;
            this.right = right;
        }

        public JoinDataSet on(String leftField, String rightField) {
            this.leftField = leftField;
            this.rightField = rightField;
            return this;
        }

        public JoinDataSet select(String[] fields) {
            selectFields = fields;
            return this;
        }

        /** A left row without a match gives one row with the right fields null. */
        public DataSet finish() {
            List<Row> result = new ArrayList<>();
            for (Row row : left) {
                List<Row> matches = right.stream().filter(r -> Objects.equals(row.get(leftField), r.get(rightField))).collect(Collectors.toList());
                if (matches.isEmpty()) matches.add(new Row(Map.of()));
                for (Row match : matches) {
                    Map<String, Object> values = new LinkedHashMap<>();
                    for (String field : selectFields) {
                        values.put(field, row.values.containsKey(field.toLowerCase()) ? row.get(field) : match.get(field));
                    }
                    result.add(new Row(values));
                }
            }
            return new DataSet(result);
        }
    }
}
