package coldfusion.cloud.gcp.pubsub.pmt.utils;

import coldfusion.monitor.beans.TagAttributeList;
import coldfusion.monitor.util.RequestMonitorData;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports Pub/Sub client calls to the server's performance monitor. A call is started with
 * {@link #startGCPPubSubMonitoring}, which gives the call its own attribute list, and ended with
 * {@link #endGCPPubSubMonitoring}, which adds the outcome and hands the list to the current
 * request's monitoring data as one record.
 */
public final class PMTUtilsForGCPPubSub {

    /** Attribute holding the API name. */
    private static final String API = "api";
    /** Attribute holding the HTTP verb that matches the call. */
    private static final String VERB = "verb";
    /** Attribute holding the outcome, "Success" or "Failure". */
    private static final String STATUS = "status";
    /** Attribute holding the call's start, in epoch milliseconds. */
    private static final String START_TIME = "startTime";
    /**
     * Attribute holding the call's end, in epoch milliseconds. A list that has it was already
     * recorded, so ending it again records nothing.
     */
    private static final String END_TIME = "endTime";

    private PMTUtilsForGCPPubSub() {
    }

    /**
     * Starts monitoring one call. Returns a new list with the base attributes, the API name and
     * the start time.
     */
    public static TagAttributeList startGCPPubSubMonitoring(PubSubApis api, TagAttributeList baseAttributes) {
        // Copying the base list gives each call its own attributes, so one call's entries never
        // leak into another call's record.
        TagAttributeList attributes = new TagAttributeList(baseAttributes);
        attributes.put(API, api.name());
        // Times are stored as strings like every other attribute: epoch milliseconds, for example
        // "1700000000000".
        attributes.put(START_TIME, String.valueOf(System.currentTimeMillis()));
        return attributes;
    }

    /**
     * Returns a new mutable map with the call's HTTP verb and status. Callers may add more
     * entries, null values included.
     */
    public static Map<String, String> getMonitoringResponseMap(String httpVerb, String status) {
        Map<String, String> response = new HashMap<>();
        response.put(VERB, httpVerb);
        response.put(STATUS, status);
        return response;
    }

    /**
     * Ends monitoring of a call (the api it was started with): adds the response entries and the
     * end time to the call's list and records it with the current request. Does nothing for a
     * list that was already ended.
     */
    public static void endGCPPubSubMonitoring(PubSubApis api, TagAttributeList attributes, Map<String, String> response) {
        // An ended list already holds END_TIME, so a second end call, for example from both a
        // failure path and a finally block, records nothing.
        if (attributes.containsKey(END_TIME)) {
            return;
        }
        // Response entries go in before END_TIME, so a response entry named endTime is overwritten
        // by the real end time.
        attributes.putAll(response);
        attributes.put(END_TIME, String.valueOf(System.currentTimeMillis()));
        RequestMonitorData.getCurrent().addRecord(attributes);
    }
}
