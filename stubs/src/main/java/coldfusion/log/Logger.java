/*
 * Stand-in for the host server's Logger: writes a named server log's entries to
 * java.util.logging (logger {@code coldfusion.log.<name>}).
 */
package coldfusion.log;

import java.util.logging.Level;

/** A named server log. */
public class Logger {

    private final java.util.logging.Logger delegate;

    /** Creates the log called {@code name}. */
    public Logger(String name) {
        this.delegate = java.util.logging.Logger.getLogger("coldfusion.log." + name);
    }

    /** Logs {@code message} as an error, with {@code cause}'s stack trace. */
    public void error(String message, Throwable cause) {
        delegate.log(Level.SEVERE, message, cause);
    }

    /** Logs {@code message} as information. */
    public void info(String message) {
        delegate.log(Level.INFO, message);
    }
}
