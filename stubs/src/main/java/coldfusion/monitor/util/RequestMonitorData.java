/*
 * Stand-in for the host server's RequestMonitorData: the performance-monitoring data of the
 * request running on a thread. It keeps the call records handed to it, so they can be read
 * back. Each thread has one, created on first use.
 */
package coldfusion.monitor.util;

import coldfusion.monitor.beans.TagAttributeList;

import java.util.ArrayList;
import java.util.List;

/** The performance-monitoring data of a thread's request. */
public class RequestMonitorData {

    private static final ThreadLocal<RequestMonitorData> CURRENT = ThreadLocal.withInitial(RequestMonitorData::new);

    private final List<TagAttributeList> records = new ArrayList<>();

    /** Returns this thread's monitoring data, creating it on first use; never null. */
    public static RequestMonitorData getCurrent() {
        return CURRENT.get();
    }

    /** Drops this thread's monitoring data; the next {@link #getCurrent()} starts a new one. */
    public static void clearCurrent() {
        CURRENT.remove();
    }

    /** Keeps a copy of {@code record}. */
    public synchronized void addRecord(TagAttributeList record) {
        records.add(new TagAttributeList(record));
    }

    /** Returns a copy of the records kept so far, oldest first. */
    public synchronized List<TagAttributeList> getRecords() {
        return new ArrayList<>(records);
    }
}
