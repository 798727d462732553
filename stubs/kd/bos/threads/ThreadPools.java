// Stand-in for the platform's API: runs a task in the calling thread, unless one under the same key is still running.
package kd.bos.threads;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ThreadPools {
    private static final Set<String> RUNNING = ConcurrentHashMap.newKeySet();

    public static void executeOnce(String key, Runnable task) {
        if (!RUNNING.add(key)) return;
        try {
            task.run();
        } finally {
            RUNNING.remove(key);
        }
    }
}
