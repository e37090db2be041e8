/*
 * Stand-in for the host server's Closure: a script function value. Here its body is the Java
 * function its creator supplies, and {@link #call(Object[])} really runs it.
 */
package coldfusion.runtime;

import java.io.Serializable;
import java.util.function.Function;

/** A script function value backed by a Java function. */
public class Closure implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Function<Object[], Object> body;

    /** Creates a closure whose body is {@code body}; it receives the call's arguments. */
    public Closure(Function<Object[], Object> body) {
        this.body = body;
    }

    /** Runs the body with {@code args} and returns its result. */
    public Object call(Object[] args) {
        return body.apply(args);
    }
}
