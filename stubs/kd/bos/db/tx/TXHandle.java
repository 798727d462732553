// Stand-in for the platform's API: an open transaction, committed on close unless marked for rollback.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import kd.bos.exception.KDException;

public class TXHandle implements AutoCloseable {
    private final Set<Connection> connections = new HashSet<>();
    private boolean rollback;

    void enlist(Connection connection) {
        try {
            if (connections.add(connection)) connection.setAutoCommit(false);
        } catch (SQLException e) {
            throw new KDException(e.getMessage());
        }
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        TX.CURRENT.remove();
        try {
            for (Connection connection : connections) {
                if (rollback) connection.rollback();
                else connection.commit();
                connection.setAutoCommit(true);
            }
        } catch (SQLException e) {
            throw new KDException(e.getMessage());
        }
    }
}
