/*
 * Stand-in for the host server's FusionContext: the state of the script request running on a
 * thread. Each thread has one current context, created on first use with its own page context
 * and hidden scope.
 */
package coldfusion.filter;

import coldfusion.runtime.NeoPageContext;
import coldfusion.runtime.Scope;

/** The state of the script request running on a thread. */
public class FusionContext implements Cloneable {

    private static final ThreadLocal<FusionContext> CURRENT = new ThreadLocal<>();

    /** The request's page context. */
    public NeoPageContext pageContext;

    /** The request's hidden scope; handlers replace it with a clone on their cloned context. */
    public Scope hiddenScope;

    /** Creates a context with a new page context and an empty hidden scope. */
    public FusionContext() {
        pageContext = new NeoPageContext();
        hiddenScope = new Scope();
    }

    /** Returns this thread's current context, creating it on first use; never null. */
    public static FusionContext getCurrent() {
        FusionContext context = CURRENT.get();
        if (context == null) {
            context = new FusionContext();
            CURRENT.set(context);
        }
        return context;
    }

    /**
     * Makes {@code context} this thread's current context (null clears it, so the next
     * {@link #getCurrent()} creates a new one) and returns the previous one, which may be null.
     */
    public static FusionContext setCurrent(FusionContext context) {
        FusionContext previous = CURRENT.get();
        if (context == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(context);
        }
        return previous;
    }

    /** Returns a shallow copy sharing the page context and hidden scope until they are replaced. */
    @Override
    public FusionContext clone() {
        try {
            return (FusionContext) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
