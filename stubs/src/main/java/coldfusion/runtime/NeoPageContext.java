/*
 * Stand-in for the host server's NeoPageContext: the page context of a script request. Handlers
 * clone it and link the clone to a cloned {@link FusionContext}.
 */
package coldfusion.runtime;

import coldfusion.filter.FusionContext;

/** The page context of a script request. */
public class NeoPageContext implements Cloneable {

    private FusionContext fusionContext;

    /** Links this page context to {@code fusionContext}, as the host's handlers do. */
    public void setFusionContext(FusionContext fusionContext) {
        this.fusionContext = fusionContext;
    }

    /** Returns a copy. */
    @Override
    public NeoPageContext clone() {
        try {
            return (NeoPageContext) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
