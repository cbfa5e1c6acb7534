/*
 * Sets up a thread pool of background-priority threads named thread-pool-N. It also creates two
 * lanes of size 2 and a shared default token instance.
 */
package com.syneno.function.util;

import android.os.Process;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    public static final Token defaultToken = new DefaultToken();

    private static final String TAG = "com.syneno.function.K.I";

    Lane primaryLane, secondaryLane;

    private final Executor executor;

    public TaskExecutor(int corePoolSize, int maxPoolSize) {
        // A non-positive core size becomes 1, and a max below the core is raised to match it. For
        // example, core 12 with max 8 yields max 12.
        if (corePoolSize <= 0) {
            corePoolSize = 1;
        }

        if (maxPoolSize < corePoolSize) {
            maxPoolSize = corePoolSize;
        }

        primaryLane = new Lane(2);
        secondaryLane = new Lane(2);
        // Threads above the core count end after 10 idle seconds, and waiting tasks go to an
        // unbounded linked queue.
        executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("thread-pool", Process.THREAD_PRIORITY_BACKGROUND));
    }

    public TaskExecutor() {
        this(Runtime.getRuntime().availableProcessors(), 8);
    }

    public interface Token {
    }

    private static class DefaultToken implements Token {
    }

    private static class Lane {
        public int size;

        public Lane(int size) {
            this.size = size;
        }
    }
}
