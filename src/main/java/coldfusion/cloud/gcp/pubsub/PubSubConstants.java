package coldfusion.cloud.gcp.pubsub;

import java.util.List;

/**
 * Constants shared by the Pub/Sub package.
 */
public final class PubSubConstants {

    /**
     * OAuth scopes requested for Pub/Sub credentials.
     */
    public static final List<String> GCP_PUBSUB_SCOPES = List.of(
            "https://www.googleapis.com/auth/pubsub",
            "https://www.googleapis.com/auth/cloud-platform");

    /**
     * Private so this constants-only class is never instantiated.
     */
    private PubSubConstants() {
    }
}
