/*
 * Creates threads named prefix-0, prefix-1 and so on from an atomic counter, and gives each thread
 * the configured Android scheduling priority.
 */
package com.syneno.function.util;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger counter = new AtomicInteger();
    private final String prefix;
    private final int priority;

    public NamedThreadFactory(String prefix, int priority) {
        this.prefix = prefix;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, prefix + "-" + counter.getAndIncrement()) {
            @Override
            public void run() {
                // The priority is set inside run because Process.setThreadPriority applies to the
                // calling thread, and the new thread is the caller only once it runs.
                Process.setThreadPriority(priority);
                super.run();
            }
        };
    }
}
