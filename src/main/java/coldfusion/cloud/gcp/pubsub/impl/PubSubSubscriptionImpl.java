/*
 * Wraps a Pub/Sub `Subscription`, exposes its settings, and turns each setter into a one-field
 * update `Struct` keyed by the subscription id. Every setter except `setDetached` sends that
 * update through the private `updateSubscription`, which replaces the cached `Subscription` with
 * the one the server returns. `registerMessageHandler` builds a `SubscriberMessageHandlerRequest`
 * from the caller's metadata and starts the streaming `Subscriber` that `PubSubClientManager`
 * supplies. Pull, acknowledge, ack-deadline and seek calls add this subscription's id only when
 * the caller gave none, whereas the IAM calls always overwrite the target. The id, name and topic
 * id are fixed at construction, while the topic name and every other getter read the cached
 * `Subscription`.
 */
package coldfusion.cloud.gcp.pubsub.impl;

import coldfusion.cloud.gcp.pubsub.PubSubClient;
import coldfusion.cloud.gcp.pubsub.PubSubSubscription;
import coldfusion.cloud.gcp.pubsub.ResourceType;
import coldfusion.cloud.gcp.pubsub.consumer.SubscriberMessageHandlerRequestConsumer;
import coldfusion.cloud.gcp.pubsub.exception.PubSubException;
import coldfusion.cloud.gcp.pubsub.request.SubscriberMessageHandlerRequest;
import coldfusion.cloud.gcp.pubsub.utils.PubSubClientManager;
import coldfusion.cloud.gcp.pubsub.utils.PubSubServiceUtils;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.util.ValidatorFiller;
import coldfusion.log.CFLogs;
import coldfusion.log.Logger;
import coldfusion.runtime.Struct;
import coldfusion.util.RB;

import com.google.cloud.pubsub.v1.Subscriber;
import com.google.pubsub.v1.Subscription;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PubSubSubscriptionImpl implements PubSubSubscription {

    /**
     * Used only to log a timeout while stopping a subscriber that failed to start.
     */
    private final Logger logger = CFLogs.SERVER_LOG;
    private final PubSubClient pubsubClient;
    /**
     * Supplies the `Subscriber` that `registerMessageHandler` starts for this subscription id.
     */
    private final PubSubClientManager clientManager;
    private String subscriptionId;
    private String subscriptionName;
    private String topicId;
    /**
     * Replaced after every update and after a detach, so getters reflect the last server response.
     */
    private Subscription subscription;
    private final ValidatorFiller filler = ValidatorFiller.INSTANCE;
    private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;

    public PubSubSubscriptionImpl(PubSubClient pubsubClient,
                                  PubSubClientManager clientManager, Subscription subscription) {
        this.pubsubClient = pubsubClient;
        this.clientManager = clientManager;
        this.subscription = subscription;
        // With a null subscription, the id, name and topic id are all left null.
        if (this.subscription != null){
            this.subscriptionName = subscription.getName();
            this.subscriptionId = PubSubServiceUtils.getResourceIdFromResourceName(subscriptionName);
            // The topic id is taken from the topic's full resource name in the same way the
            // subscription id is taken from its own name.
            this.topicId = PubSubServiceUtils.getResourceIdFromResourceName(subscription.getTopic());
        }
    }

    @Override
    public String getId() {
        return subscriptionId;
    }

    @Override
    public String getName() {
        return subscriptionName;
    }

    @Override
    public String getTopicId() {
        return topicId;
    }

    @Override
    public String getTopicName() {
        // Returns the topic string as stored on the subscription, unlike `getTopicId`, which holds
        // the derived short id.
        return this.subscription.getTopic();
    }

    @Override
    public Map<String,String> getLabels() {
        // Protobuf hands back a read-only map, so labels change through `setLabels` or
        // `addLabels`.
        return this.subscription.getLabelsMap();
    }

    @Override
    public int getAckDeadlineSeconds() {
        return this.subscription.getAckDeadlineSeconds();
    }

    @Override
    public boolean isEnableExactlyOnceDelivery() {
        return this.subscription.getEnableExactlyOnceDelivery();
    }

    @Override
    public boolean isEnableMessageOrdering() {
        return this.subscription.getEnableMessageOrdering();
    }

    @Override
    public boolean isRetainAckedMessages() {
        return this.subscription.getRetainAckedMessages();
    }

    @Override
    public boolean isDetached() {
        return this.subscription.getDetached();
    }

    @Override
    public String getFilter() {
        return this.subscription.getFilter();
    }

    @Override
    public String getMessageRetentionDuration() {
        // Only the seconds field of the protobuf `Duration` is passed on, so any nanoseconds are
        // dropped before formatting.
        return FieldTypecastUtil.toDurationString(this.subscription.getMessageRetentionDuration().getSeconds());
    }

    @Override
    public Struct getExpirationPolicy() {
        // An unset policy comes back from protobuf as its default instance, and that default is
        // what gets converted to a `Struct`.
        return PubSubServiceUtils.deserialize(this.subscription.getExpirationPolicy());
    }

    @Override
    public Struct getRetryPolicy() {
        return PubSubServiceUtils.deserialize(this.subscription.getRetryPolicy());
    }

    @Override
    public Struct getDeadLetterPolicy() {
        return PubSubServiceUtils.deserialize(this.subscription.getDeadLetterPolicy());
    }

    @Override
    public Struct getPushConfig() {
        return PubSubServiceUtils.deserialize(this.subscription.getPushConfig());
    }

    @Override
    public Struct getBigQueryConfig() {
        return PubSubServiceUtils.deserialize(this.subscription.getBigqueryConfig());
    }

    @Override
    public void setLabels(Map<String, String> labels) {
        // Sends the full label set, so any existing label not in the map is removed by the update.
        Map subscriptionUpdateOptions = new Struct();
        subscriptionUpdateOptions.put("subscriptionName", this.getId());
        subscriptionUpdateOptions.put("labels", labels);
        updateSubscription(subscriptionUpdateOptions);
    }

    @Override
    public void addLabels(Map<String,String> newLabels) {
        // A null or empty map is rejected before any server call, with a bundle message tied to
        // `PubSubClientImpl`.
        if (newLabels == null || newLabels.isEmpty()){
            throw new PubSubException(RB.getString(PubSubClientImpl.class, "LABEL_NULL_OR_EMPTY_ERROR"));
        }
        Map<String,String> existingLabels = this.getLabels();
        // The existing and new labels are combined by `getUpdatedLabels`, then written back
        // through `setLabels` as a single full-set update.
        Map<String,String> updatedLabels = PubSubServiceUtils.getUpdatedLabels(existingLabels ,newLabels);
        this.setLabels(updatedLabels);
    }

    @Override
    public boolean containsLabels(String key) {
        if (PubSubServiceUtils.isNullOrEmpty(key)){
            throw new PubSubException(RB.getString(PubSubClientImpl.class, "LABEL_KEY_NULL_EMPTY"));
        }
        // Checks the cached subscription, not a fresh server read.
        return this.subscription.containsLabels(key);
    }

    @Override
    public void setAckDeadlineSeconds(long seconds) {
        Map subscriptionUpdateOptions = new Struct();
        subscriptionUpdateOptions.put("subscriptionName", this.getId());
        // The `long` is boxed into the map unchecked, and range checks are left to the client's
        // update handling.
        subscriptionUpdateOptions.put("ackDeadlineSeconds", seconds);
        updateSubscription(subscriptionUpdateOptions);
    }

    @Override
    public void setMessageRetentionDuration(String duration) {
        Map subscriptionUpdateOptions = new Struct();
        subscriptionUpdateOptions.put("subscriptionName", this.getId());
        // The duration string is passed through unparsed, and the client interprets its format.
        subscriptionUpdateOptions.put("messageRetentionDuration", duration);
        updateSubscription(subscriptionUpdateOptions);
    }

    @Override
    public void setEnableExactlyOnceDelivery(boolean enableExactlyOnceDelivery) {
        Map subscriptionUpdateOptions = new Struct();
        subscriptionUpdateOptions.put("subscriptionName", this.getId());
        subscriptionUpdateOptions.put("enableExactlyOnceDelivery", enableExactlyOnceDelivery);
        updateSubscription(subscriptionUpdateOptions);
    }

    @Override
    public void setRetainAckedMessages(boolean retainAckedMessages) {
        Map subscriptionUpdateOptions = new Struct();
        subscriptionUpdateOptions.put("subscriptionName", this.getId());
        subscriptionUpdateOptions.put("retainAckedMessages", retainAckedMessages);
        updateSubscription(subscriptionUpdateOptions);
    }

    @Override
    public Struct setDetached(boolean detached) {
        // Only true detaches, and the subscription is then read again so isDetached reports it.
        // A detached subscription cannot be attached again, so false changes nothing.
        Struct response = new Struct();
        if (detached) {
            // The caller gets the detach response, while the refreshed subscription only updates
            // the cache. With `false`, an empty `Struct` is returned.
            response = pubsubClient.detachSubscription(this.getId());
            this.subscription = pubsubClient.getSubscription(this.getId()).getSubscription();
        }
        return response;
    }

    @Override
    public void setExpirationPolicy(Map expirationPolicy) {
        Map subscriptionUpdateOptions = new Struct();
        subscriptionUpdateOptions.put("subscriptionName", this.getId());
        subscriptionUpdateOptions.put("expirationPolicy", expirationPolicy);
        updateSubscription(subscriptionUpdateOptions);
    }

    @Override
    public void setRetryPolicy(Map retryPolicy) {
        Map subscriptionUpdateOptions = new Struct();
        subscriptionUpdateOptions.put("subscriptionName", this.getId());
        subscriptionUpdateOptions.put("retryPolicy", retryPolicy);
        updateSubscription(subscriptionUpdateOptions);
    }

    @Override
    public void setDeadLetterPolicy(Map deadLetterPolicy) {
        Map subscriptionUpdateOptions = new Struct();
        subscriptionUpdateOptions.put("subscriptionName", this.getId());
        subscriptionUpdateOptions.put("deadLetterPolicy", deadLetterPolicy);
        updateSubscription(subscriptionUpdateOptions);
    }

    @Override
    public void setDeliveryConfig(Map deliveryConfig) {
        // Delivery settings have no matching getter here, so the effect shows only through the
        // cached `Subscription` returned by the update.
        Map subscriptionUpdateOptions = new Struct();
        subscriptionUpdateOptions.put("subscriptionName", this.getId());
        subscriptionUpdateOptions.put("deliveryConfig", deliveryConfig);
        updateSubscription(subscriptionUpdateOptions);
    }

    @Override
    public void registerMessageHandler(Map messageHandlerMetadata) {
        Subscriber subscriber = null;
        // A null map does nothing: no subscriber is fetched or started and no error is raised.
        if (messageHandlerMetadata != null){
            SubscriberMessageHandlerRequest request = new SubscriberMessageHandlerRequest();
            // The request fields are filled from the caller's metadata according to the consumer's
            // key-to-field map.
            filler.fillObject(request, messageHandlerMetadata, SubscriberMessageHandlerRequestConsumer.INSTANCE.getConsumerMap());
            try {
                subscriber = this.clientManager.getSubscriber(this.getId(), request);
                // Skips starting a subscriber that is already running, because `startAsync` on a
                // service that has already started throws.
                if (!subscriber.isRunning()){
                    // Blocks until the subscriber is running. If start-up fails, the failure lands
                    // in the `catch` block below.
                    subscriber.startAsync().awaitRunning();
                }
            }
            catch (Exception ex) {
                // A subscriber that failed to start is stopped, waiting up to one minute, and the
                // original failure is then raised to the caller.
                if (subscriber != null){
                    try {
                        subscriber.stopAsync()
                                .awaitTerminated(1, TimeUnit.MINUTES);

                    } catch (TimeoutException e) {
                        // A timeout while stopping is only logged, so the original start-up
                        // failure still reaches the caller.
                        logger.error(e.getMessage(), e);
                    }
                }
                // The caller receives the original message and cause wrapped as a
                // `PubSubException`.
                throw new PubSubException(ex.getMessage(), ex);
            }
        }
    }

    @Override
    public Struct delete() {
        return this.pubsubClient.deleteSubscription(getId());
    }

    @Override
    public Struct getIAMPolicy(Map policyMap) {
        if (Objects.nonNull(policyMap)){
            // `put` overwrites any caller-set target, so the request always concerns this
            // subscription. A null map is passed on unchanged.
            policyMap.put("resourceName", this.getId());
            policyMap.put("resourceType", ResourceType.SUBSCRIPTION);
        }
        return pubsubClient.getIAMPolicy(policyMap);
    }

    @Override
    public Struct addIAMPolicy(Map policyMap) {
        if (Objects.nonNull(policyMap)){
            // Same overwrite rule as `getIAMPolicy`, applied before policy bindings are added.
            policyMap.put("resourceName", this.getId());
            policyMap.put("resourceType", ResourceType.SUBSCRIPTION);
        }
        return pubsubClient.addIAMPolicy(policyMap);
    }

    @Override
    public Struct testIAMPermissions(Map permissionsMap) {
        if (Objects.nonNull(permissionsMap)){
            // The permissions map is pointed at this subscription before the client tests it.
            permissionsMap.put("resourceName", this.getId());
            permissionsMap.put("resourceType", ResourceType.SUBSCRIPTION);
        }
        return pubsubClient.testIAMPermissions(permissionsMap);
    }

    @Override
    public Struct setIAMPolicy(Map policyMap) {
        if (Objects.nonNull(policyMap)){
            // This subscription's id and type replace the caller's target keys before the policy
            // is set.
            policyMap.put("resourceName", this.getId());
            policyMap.put("resourceType", ResourceType.SUBSCRIPTION);
        }
        return pubsubClient.setIAMPolicy(policyMap);
    }

    @Override
    public Struct pullMessages(Map pullMessageMetadata) {
        if (Objects.nonNull(pullMessageMetadata)){
            // `putIfAbsent` lets a caller-supplied `subscriptionName` win, so only an unnamed
            // request is pointed at this subscription. A null map goes to the client as is.
            pullMessageMetadata.putIfAbsent("subscriptionName", this.getId());
        }
        return this.pubsubClient.pullMessages(pullMessageMetadata);
    }

    @Override
    public Struct acknowledgeMessages(Map acknowledgeMessageMetadata) {
        if (Objects.nonNull(acknowledgeMessageMetadata)){
            // Same rule as `pullMessages`: this subscription's id is added only if the caller left
            // `subscriptionName` out.
            acknowledgeMessageMetadata.putIfAbsent("subscriptionName", this.getId());
        }
        return this.pubsubClient.acknowledgeMessages(acknowledgeMessageMetadata);
    }


    @Override
    public Struct modifyAckDeadline(Map ackDeadlineMetadata) {
        if (Objects.nonNull(ackDeadlineMetadata)){
            // Fills in this subscription's id only when the metadata has no `subscriptionName` of
            // its own.
            ackDeadlineMetadata.putIfAbsent("subscriptionName", this.getId());
        }
        return this.pubsubClient.modifyAckDeadline(ackDeadlineMetadata);
    }

    @Override
    public Struct seekMessages(Map seekMessageMetadata) {
        if (Objects.nonNull(seekMessageMetadata)){
            // Seeks this subscription unless the caller's metadata already names another one.
            seekMessageMetadata.putIfAbsent("subscriptionName", this.getId());
        }
        return this.pubsubClient.seekMessages(seekMessageMetadata);
    }

    @Override
    public Subscription getSubscription() {
        // Returns the current cached `Subscription`, which is replaced after updates and after a
        // detach.
        return this.subscription;
    }

    /**
     * Each setter's single-field map becomes one update call, and the returned `Subscription`
     * replaces the cache. The id, name and topic id fields are not recomputed here.
     */
    private void updateSubscription(Map subscriptionUpdateOptions){
        PubSubSubscription pubsubSubscription = this.pubsubClient.updateSubscription(subscriptionUpdateOptions);
        this.subscription = pubsubSubscription.getSubscription();
    }
}
