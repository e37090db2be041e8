/*
 * Base class for subscriber handlers. It runs user callbacks against copies of the request's
 * fusion and page contexts. Subclasses assign receiver in their constructors, and
 * getMessageHandler returns it.
 */
package coldfusion.cloud.gcp.pubsub.handlers;

import coldfusion.filter.FusionContext;
import coldfusion.monitor.util.RequestMonitorData;
import coldfusion.runtime.NeoPageContext;
import coldfusion.runtime.Scope;

public class AbstractSubscriberMessageHandler<T> {
    protected NeoPageContext pageContext;
    protected FusionContext fusionContext;
    /**
     * Stays null until a subclass constructor assigns it.
     */
    protected T receiver;

    public AbstractSubscriberMessageHandler(FusionContext fcontext,
                                            NeoPageContext pageContext,
                                            RequestMonitorData rmd) {

        // Work on clones of the fusion context and page context; fall back to the originals if cloning fails.
        try {
            this.fusionContext = (FusionContext) fcontext.clone();
            // The hidden scope is cloned on its own and attached to the copy, so the copy does not
            // hold the original scope object.
            this.fusionContext.hiddenScope = (Scope) fcontext.hiddenScope.clone();
            this.pageContext = (NeoPageContext) pageContext.clone();
            // Points the cloned page context at the cloned fusion context instead of the original.
            this.pageContext.setFusionContext(this.fusionContext);
        } catch (Exception e) {
            // If any clone fails, the handler falls back to the caller's original contexts.
            this.pageContext = pageContext;
            this.fusionContext = fcontext;
        }
    }

    public T getMessageHandler() {
        return receiver;
    }
}
