/*
 * Runs submitted tasks one at a time, in the order they were submitted, on a shared thread pool.
 * execute wraps each task so that when it finishes, or throws, scheduleNext polls the next queued
 * wrapper and hands it to the pool. mActive holds the wrapper most recently handed off. It is null
 * before the first task and again once a poll finds the queue empty, which is when a new execute
 * restarts the chain.
 */
package com.syneno.utils;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SerialExecutor implements Executor {

    private final static int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 8 processors this gives max(2, min(7, 4)) = 4 core threads. With 2 processors it gives
     * max(2, min(1, 4)) = 2.
     */
    private final static int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private final static int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private final static BlockingQueue<Runnable> POOL_WORK_QUEUE =
            new LinkedBlockingQueue<>(128);

    private final static ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + counter.getAndIncrement());
        }
    };

    public final static Executor THREAD_POOL_EXECUTOR;

    static {
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 30, TimeUnit.SECONDS,
                POOL_WORK_QUEUE, THREAD_FACTORY);
        // Core threads also exit after 30 idle seconds, so an idle pool can shrink to no threads.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        THREAD_POOL_EXECUTOR = threadPoolExecutor;
    }

    private static class SingletonHolder {
        private static SerialExecutor INSTANCE = new SerialExecutor();
    }

    public static SerialExecutor getInstance() {
        return SerialExecutor.SingletonHolder.INSTANCE;
    }

    private SerialExecutor() {
    }

    final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
    Runnable mActive;

    public synchronized void execute(final Runnable runnable) {
        mTasks.offer(new Runnable() {
            public void run() {
                try {
                    runnable.run();
                } finally {
                    // This sits in finally so that a task that throws still advances the queue.
                    scheduleNext();
                }
            }
        });
        // The chain starts here only when nothing is in flight. Otherwise the running wrapper's
        // finally picks up this task.
        if (mActive == null) {
            scheduleNext();
        }
    }

    protected synchronized void scheduleNext() {
        if ((mActive = mTasks.poll()) != null) {
            THREAD_POOL_EXECUTOR.execute(mActive);
        }
    }

    /**
     * Only tasks not yet handed to the pool are dropped. The active task keeps running, and its
     * scheduleNext then finds the queue empty.
     */
    public synchronized void cancelAll() {
        if (!mTasks.isEmpty()) {
            mTasks.clear();
        }
    }

}
