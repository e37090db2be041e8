/*
 * Stand-in for the host server's ObjectHandledInvokable: a Java object whose methods script
 * code calls by name. Implementations dispatch the names they know and pass others to the
 * default {@link #invoke}, which calls the object's public method of that name, if any.
 */
package coldfusion.runtime;

import jakarta.servlet.jsp.PageContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** A Java object whose methods script code calls by name. */
public interface ObjectHandledInvokable {

    /** Sentinel returned (compared by identity) when no method matches the name and arguments. */
    Object OBJECT_METHOD_NOT_FOUND = new Object();

    /**
     * Invokes {@code methodName} with {@code args}: this default calls the object's public method
     * whose name matches ignoring case (as script names do) and that takes {@code args}, and
     * returns its result; it returns {@link #OBJECT_METHOD_NOT_FOUND} when there is none.
     */
    default Object invoke(String methodName, Object[] args, PageContext pageContext) throws Throwable {
        Object[] values = args == null ? new Object[0] : args;
        for (Method method : getClass().getMethods()) {
            if (method.getName().equalsIgnoreCase(methodName) && method.getParameterCount() == values.length) {
                try {
                    return method.invoke(this, values);
                } catch (IllegalArgumentException wrongArguments) {
                    // Another method of that name may take these arguments.
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        }
        return OBJECT_METHOD_NOT_FOUND;
    }
}
