/*
 * Describes how a subscription delivers messages: a delivery type plus optional push and BigQuery
 * configurations.
 */
package coldfusion.cloud.gcp.pubsub.request;

import coldfusion.cloud.gcp.pubsub.DeliveryType;

public class SubscriptionMetadataDeliveryConfigRequest {
    private DeliveryType type;
    private SubscriptionMetadataPushConfigRequest pushConfig;
    /**
     * Both configs may be set at once; nothing here ties either one to the chosen type.
     */
    private SubscriptionMetadataBigQueryConfigRequest bigQueryConfig;

    public SubscriptionMetadataDeliveryConfigRequest() {
        // Type defaults to PULL while both configs stay null, so a fresh object describes pull
        // delivery with neither push nor BigQuery config set.
        type = DeliveryType.PULL;
    }

    public DeliveryType getType() {
        return type;
    }

    public void setType(DeliveryType type) {
        this.type = type;
    }

    public SubscriptionMetadataPushConfigRequest getPushConfig() {
        return pushConfig;
    }

    public void setPushConfig(SubscriptionMetadataPushConfigRequest pushConfig) {
        this.pushConfig = pushConfig;
    }

    public SubscriptionMetadataBigQueryConfigRequest getBigQueryConfig() {
        return bigQueryConfig;
    }

    public void setBigQueryConfig(
            SubscriptionMetadataBigQueryConfigRequest bigQueryConfig) {
        this.bigQueryConfig = bigQueryConfig;
    }


}
