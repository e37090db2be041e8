package coldfusion.cloud.gcp.pubsub.request;

import com.google.api.gax.core.InstantiatingExecutorProvider;

import java.util.Objects;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Executor settings: thread count and thread name prefix. Both start null, which keeps the gax
 * defaults. Two requests with the same values are equal.
 */
public class ExecutorProviderRequest {
    private Integer threadCount;
    private String threadNamePrefix;

    /** Sets the number of executor threads. */
    public void setThreadCount(Integer threadCount) {
        this.threadCount = threadCount;
    }

    /** Sets the prefix of the executor threads' names. */
    public void setThreadNamePrefix(String threadNamePrefix) {
        this.threadNamePrefix = threadNamePrefix;
    }

    /**
     * Returns a new executor provider builder with the values that were set. Named threads are
     * daemon threads called prefix-1, prefix-2 and so on.
     */
    public InstantiatingExecutorProvider.Builder toBuilder() {
        InstantiatingExecutorProvider.Builder builder = InstantiatingExecutorProvider.newBuilder();
        if (threadCount != null) {
            // Only reached when set, so the unboxing never meets null. No range check is done
            // here.
            builder.setExecutorThreadCount(threadCount);
        }
        if (threadNamePrefix != null) {
            builder.setThreadFactory(namedThreadFactory(threadNamePrefix));
        }
        return builder;
    }

    private static ThreadFactory namedThreadFactory(String prefix) {
        // One counter per factory, so each provider numbers its threads from 1. Prefix "sub" gives
        // sub-1, sub-2 and so on.
        AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, prefix + "-" + count.incrementAndGet());
            // Daemon threads do not keep the JVM alive if the executor is never shut down.
            thread.setDaemon(true);
            return thread;
        };
    }

    /** Equal when thread count and prefix are equal. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExecutorProviderRequest that = (ExecutorProviderRequest) o;
        // equals and hashCode use the same two fields, which keeps them consistent when requests
        // serve as map or set keys.
        return Objects.equals(threadCount, that.threadCount) &&
                Objects.equals(threadNamePrefix, that.threadNamePrefix);
    }

    /** Hashes thread count and prefix. */
    @Override
    public int hashCode() {
        return Objects.hash(threadCount, threadNamePrefix);
    }
}
