package kd.bd.sbd.utils;

import java.util.concurrent.atomic.AtomicLong;

public class IDGenerator {
    /**
     * Starts from the clock, so that the ids of earlier runs are not given again.
     */
    private static final AtomicLong LAST = new AtomicLong(System.currentTimeMillis() << 12);

    public long getGlobalId() {
        return LAST.incrementAndGet();
    }
}
