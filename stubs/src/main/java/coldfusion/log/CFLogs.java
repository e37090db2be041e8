/*
 * Stand-in for the host server's CFLogs: the server's named logs.
 */
package coldfusion.log;

/** The server's named logs. */
public final class CFLogs {

    /** The server log. */
    public static final Logger SERVER_LOG = new Logger("server");

    private CFLogs() {
    }
}
