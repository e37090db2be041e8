/*
 * Stand-in for the host server's CallableUDFMethod: a script function call packaged to run on
 * another thread. While it runs, the fusion context it was given is that thread's current
 * context.
 */
package coldfusion.runtime.async;

import coldfusion.filter.FusionContext;
import coldfusion.monitor.util.RequestMonitorData;
import coldfusion.runtime.Closure;
import coldfusion.runtime.NeoPageContext;

import java.util.concurrent.Callable;

/** A script function call packaged to run on another thread. */
public class CallableUDFMethod implements Callable<Object> {

    private final Closure closure;
    private final Object[] args;
    private final FusionContext fusionContext;

    /**
     * Creates a call of {@code closure} with {@code args}, to run in {@code fusionContext}. The
     * page context and the request's monitoring data are accepted as the host passes them; this
     * stand-in needs neither to run the call.
     */
    public CallableUDFMethod(Closure closure, Object[] args, FusionContext fusionContext,
                             NeoPageContext pageContext, RequestMonitorData requestMonitorData) {
        this.closure = closure;
        this.args = args;
        this.fusionContext = fusionContext;
    }

    /** Runs the closure with the arguments and returns its result. */
    @Override
    public Object call() {
        FusionContext previous = FusionContext.setCurrent(fusionContext);
        try {
            return closure.call(args);
        } finally {
            FusionContext.setCurrent(previous);
        }
    }
}
