/*
 * Stand-in for the host server's ObjectHandledInvokable: a Java object whose methods script
 * code calls by name. Implementations dispatch the names they know and pass others to the
 * default {@link #invoke}, which reports that no method was found.
 */
package coldfusion.runtime;

import jakarta.servlet.jsp.PageContext;

/** A Java object whose methods script code calls by name. */
public interface ObjectHandledInvokable {

    /** Sentinel returned (compared by identity) when no method matches the name and arguments. */
    Object OBJECT_METHOD_NOT_FOUND = new Object();

    /**
     * Invokes {@code methodName} with {@code args}. This default knows no methods and returns
     * {@link #OBJECT_METHOD_NOT_FOUND}.
     */
    default Object invoke(String methodName, Object[] args, PageContext pageContext) throws Throwable {
        return OBJECT_METHOD_NOT_FOUND;
    }
}
