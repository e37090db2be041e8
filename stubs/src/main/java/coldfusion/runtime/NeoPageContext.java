/*
 * Stand-in for the host server's NeoPageContext: the page context of a script request, linked
 * to the request's {@link FusionContext}. Handlers clone it and link the clone to a cloned
 * context so that callbacks do not share the caller's request state.
 */
package coldfusion.runtime;

import coldfusion.filter.FusionContext;

/** The page context of a script request. */
public class NeoPageContext implements Cloneable {

    private FusionContext fusionContext;

    /** Returns the fusion context this page context belongs to (may be null). */
    public FusionContext getFusionContext() {
        return fusionContext;
    }

    /** Links this page context to {@code fusionContext}. */
    public void setFusionContext(FusionContext fusionContext) {
        this.fusionContext = fusionContext;
    }

    /** Returns a shallow copy, linked to the same fusion context until relinked. */
    @Override
    public NeoPageContext clone() {
        try {
            return (NeoPageContext) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
