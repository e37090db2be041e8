/*
 * Stand-in for the host server's OleDateTime: the date-time type of script values. It is a
 * {@link Date} whose text form is the ISO-8601 instant in UTC, e.g. {@code 2024-05-01T10:15:30.250Z}.
 */
package coldfusion.runtime;

import java.util.Date;

/** A script date-time; its text form is ISO-8601 in UTC. */
public class OleDateTime extends Date {

    private static final long serialVersionUID = 1L;

    /** Creates a date-time for the same instant as {@code date}. */
    public OleDateTime(Date date) {
        super(date.getTime());
    }

    /** Creates a date-time for {@code millis} milliseconds after the epoch. */
    public OleDateTime(long millis) {
        super(millis);
    }

    /** Returns the instant in ISO-8601 form (UTC). */
    @Override
    public String toString() {
        return toInstant().toString();
    }
}
