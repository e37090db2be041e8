package coldfusion.cloud;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the host's shared cloud module Executor: the one shared thread pool of the cloud
 * services. It is a cached-style pool (threads are created on demand and end after 60 idle
 * seconds) whose threads are daemons, so it never keeps the JVM alive.
 */
public final class Executor extends ThreadPoolExecutor {

    private static final long KEEP_ALIVE_SECONDS = 60L;

    private Executor() {
        super(0, Integer.MAX_VALUE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new SynchronousQueue<>(),
                new DaemonThreadFactory());
    }

    /** Returns the shared pool. */
    public static Executor getInstance() {
        return Holder.INSTANCE;
    }

    /** Lazily creates the pool on first use. */
    private static final class Holder {
        private static final Executor INSTANCE = new Executor();
    }

    /** Names the pool's threads and makes them daemons. */
    private static final class DaemonThreadFactory implements ThreadFactory {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "cloud-executor-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
