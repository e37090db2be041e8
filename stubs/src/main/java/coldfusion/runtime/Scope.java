/*
 * Stand-in for the host server's Scope: a named set of script variables (keys ignore case).
 * Handlers clone a request's scope so that callbacks run with their own copy.
 */
package coldfusion.runtime;

import java.io.Serializable;

/** A named set of script variables. */
public class Scope implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    private Struct variables = new Struct();

    /** Returns the variable {@code name}, or null when it is not set. */
    public Object get(String name) {
        return variables.get(name);
    }

    /** Sets the variable {@code name} to {@code value}. */
    public void put(String name, Object value) {
        variables.put(name, value);
    }

    /** Returns a copy of this scope; changes to either copy's variables do not reach the other. */
    @Override
    public Scope clone() {
        try {
            Scope copy = (Scope) super.clone();
            copy.variables = new Struct(variables);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
