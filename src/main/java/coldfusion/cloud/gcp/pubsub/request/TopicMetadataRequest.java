/*
 * Holds the options that describe a topic: KMS key name, message retention, storage policy, labels
 * and schema settings. Fields start null and setters store values as given, with no validation and
 * no equality methods.
 */
package coldfusion.cloud.gcp.pubsub.request;

import com.google.protobuf.Duration;
import com.google.pubsub.v1.MessageStoragePolicy;

import java.util.Map;

public class TopicMetadataRequest {
    private String kmsKeyName;
    private Duration messageRetentionDuration;
    /**
     * A ready-built protobuf MessageStoragePolicy rather than a request wrapper, so callers build
     * it with that message's own builder.
     */
    private MessageStoragePolicy messageStoragePolicy;
    /**
     * Stored by reference, so changes to the caller's map after setLabels are visible through
     * getLabels.
     */
    private Map<String, String> labels;
    private TopicMetadataSchemaSettingsRequest schemaSettings;

    public String getKmsKeyName() {
        return kmsKeyName;
    }

    public void setKmsKeyName(String kmsKeyName) {
        this.kmsKeyName = kmsKeyName;
    }

    public Duration getMessageRetentionDuration() {
        return messageRetentionDuration;
    }

    public void setMessageRetentionDuration(Duration messageRetentionDuration) {
        this.messageRetentionDuration = messageRetentionDuration;
    }

    public MessageStoragePolicy getMessageStoragePolicy() {
        return messageStoragePolicy;
    }

    public void setMessageStoragePolicy(MessageStoragePolicy messageStoragePolicy) {
        this.messageStoragePolicy = messageStoragePolicy;
    }

    public Map<String, String> getLabels() {
        return labels;
    }

    public void setLabels(Map<String, String> labels) {
        this.labels = labels;
    }

    public TopicMetadataSchemaSettingsRequest getSchemaSettings() {
        return schemaSettings;
    }

    public void setSchemaSettings(TopicMetadataSchemaSettingsRequest schemaSettings) {
        this.schemaSettings = schemaSettings;
    }
}
