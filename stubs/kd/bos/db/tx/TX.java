// Stand-in for the platform's API: a transaction on the calling thread (not nested), taking in each connection used in it.
package kd.bos.db.tx;

import java.sql.Connection;

public class TX {
    static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    public static TXHandle requiresNew() {
        TXHandle handle = new TXHandle();
        CURRENT.set(handle);
        return handle;
    }

    /** Joins a connection to the thread's transaction, if one is open (stand-in only). */
    public static void enlist(Connection connection) {
        if (CURRENT.get() != null) CURRENT.get().enlist(connection);
    }
}
