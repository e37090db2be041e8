/*
 * Stand-in for the host server's Future: the script-side handle of a result that arrives
 * later. It wraps a {@link java.util.concurrent.Future}; {@link #get()} blocks for the value.
 */
package coldfusion.runtime.async;

import coldfusion.cloud.Executor;
import coldfusion.filter.FusionContext;
import coldfusion.monitor.util.RequestMonitorData;
import coldfusion.runtime.Closure;

import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/** The script-side handle of a result that arrives later. */
public class Future {

    private final java.util.concurrent.Future<?> future;

    /** Wraps {@code future} (for example an ApiFuture of a publish). */
    public Future(java.util.concurrent.Future<?> future) {
        this.future = Objects.requireNonNull(future, "future");
    }

    /**
     * Runs {@code closure} with {@code args} on the shared cloud executor, in the caller's fusion
     * context, and returns its future.
     *
     * @param cloneContext whether the closure gets a copy of the caller's context; the one caller
     *                     passes false, so the context is always shared here
     */
    public static Future runAsync(Closure closure, Object[] args, boolean cloneContext) {
        FusionContext context = FusionContext.getCurrent();
        CallableUDFMethod call = new CallableUDFMethod(closure, args, context, context.pageContext,
                RequestMonitorData.getCurrent());
        return new Future(Executor.getInstance().submit(call));
    }

    /**
     * Waits for the result and returns it. A failure of the computation is rethrown itself
     * when unchecked, otherwise wrapped in a RuntimeException.
     */
    public Object get() {
        try {
            return future.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause() == null ? e : e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause.getMessage(), cause);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new CancellationException("Interrupted while waiting for the result");
        }
    }

    /** Returns whether the result (or failure) is available. */
    public boolean isDone() {
        return future.isDone();
    }
}
