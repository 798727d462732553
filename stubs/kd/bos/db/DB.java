// Stand-in for the platform's API: an in-memory H2 database per route name; the project's script
// db/<route>.sql on the classpath runs on the route's first connection. Statements separated by ';' run one by one.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.tx.TX;
import kd.bos.exception.KDException;

public class DB {
    private static final Map<String, Connection> CONNECTIONS = new ConcurrentHashMap<>();

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        return query(route, sql, resultSet -> {
            ResultSetMetaData columns = resultSet.getMetaData();
            List<Row> rows = new ArrayList<>();
            while (resultSet.next()) {
                Map<String, Object> values = new LinkedHashMap<>();
                for (int i = 1; i <= columns.getColumnCount(); i++) values.put(columns.getColumnLabel(i), resultSet.getObject(i));
                rows.add(new Row(values));
            }
            return new DataSet(rows);
        });
    }

    public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
        return run(route, sql.getSql(), sql.getParams(), handler);
    }

    public static void execute(DBRoute route, SqlBuilder sql) {
        run(route, sql.getSql(), sql.getParams(), null);
    }

    public static boolean exitsTable(DBRoute route, String tableName) {
        return run(route, "select count(*) from information_schema.tables where upper(table_name) = upper(?)",
                List.of(tableName), resultSet -> resultSet.next() && resultSet.getInt(1) > 0);
    }

    public static void executeBatch(DBRoute route, String sql, List<Object[]> params) {
        // This stub runs one statement per parameter row, where the platform sends the rows
        // together as one batch.
        params.forEach(row -> run(route, sql, Arrays.asList(row), null));
    }

    private static <T> T run(DBRoute route, String sql, List<Object> params, ResultSetHandler<T> handler) {
        T result = null;
        int next = 0;
        try {
            for (String text : sql.split(";")) {
                if (text.isBlank()) continue;
                try (PreparedStatement statement = connection(route).prepareStatement(text)) {
                    for (int i = 1; i <= statement.getParameterMetaData().getParameterCount(); i++) statement.setObject(i, params.get(next++));
                    if (statement.execute() && handler != null) result = handler.handle(statement.getResultSet());
                }
            }
            return result;
        } catch (Exception e) {
            throw new KDException(e.getMessage());
        }
    }

    private static Connection connection(DBRoute route) {
        Connection connection = CONNECTIONS.computeIfAbsent(route.getRouteKey(), key -> {
            try {
                Connection opened = DriverManager.getConnection("jdbc:h2:mem:" + key + ";DB_CLOSE_DELAY=-1");
                if (DB.class.getResource("/db/" + key + ".sql") != null) {
                    opened.createStatement().execute("RUNSCRIPT FROM 'classpath:/db/" + key + ".sql'");
                }
                return opened;
            } catch (Exception e) {
                throw new KDException(e.getMessage());
            }
        });
        TX.enlist(connection);
        return connection;
    }
}
