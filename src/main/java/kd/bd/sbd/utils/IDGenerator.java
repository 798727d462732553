package kd.bd.sbd.utils;

import java.util.concurrent.atomic.AtomicLong;

public class IDGenerator {
    private static final AtomicLong LAST = new AtomicLong();

    /**
     * A new id on every call, from the clock so that ids of earlier runs are not given again.
     */
    public long getGlobalId() {
        return LAST.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis() << 12));
    }
}
