/*
 * Holds one fixed pool of ten daemon threads and a ten-permit semaphore, both created when the
 * class loads and shared by every caller. Because the permits match the thread count, callers that
 * acquire before submitting keep their queued jobs within the pool's size.
 */
package ixrano.platform6.core.threadPool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

// Shared pool for the single jobs of a batch (start, submit, read, buttons) and the semaphore they share.
public class BpmBatchExecutorManager {

    private static final int POOL_SIZE = 10;

    private static final ExecutorService EXECUTOR_SERVICE = Executors.newFixedThreadPool(POOL_SIZE, daemonThreads("bpm-batch-"));

    private static final Semaphore SEMAPHORE = new Semaphore(POOL_SIZE);

    private BpmBatchExecutorManager() {
    }

    public static ExecutorService getExecutorService() {
        return EXECUTOR_SERVICE;
    }

    public static Semaphore getSemaphore() {
        return SEMAPHORE;
    }

    /**
     * Package-private so BpmThreadManager can reuse it. Each factory has its own counter, so the
     * thread names of each pool run prefix1, prefix2 and so on.
     */
    static ThreadFactory daemonThreads(final String prefix) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, prefix + count.incrementAndGet());
                // Daemon threads do not keep the JVM running at exit.
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
