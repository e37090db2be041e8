/*
 * Stand-in for the host server's Scope: a named set of script variables. Handlers clone a
 * request's scope so that callbacks run with their own copy; no caller reads or sets variables.
 */
package coldfusion.runtime;

import java.io.Serializable;

/** A named set of script variables. */
public class Scope implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    /** Returns a copy of this scope. */
    @Override
    public Scope clone() {
        try {
            return (Scope) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
