/*
 * Maps the keys of a retry policy struct to setters on a SubscriptionMetadataRetryPolicyRequest.
 * These are an enabled flag and two backoff durations that go through the same parsing path. Zero
 * written in seconds, minutes, hours or days short-circuits to Durations.ZERO. Any other value is
 * parsed, reduced to whole seconds and range-checked between 0 and 600 seconds.
 * SubscriptionMetadataRequestConsumer compares the two backoffs after this table has filled them.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.request.SubscriptionMetadataRetryPolicyRequest;
import coldfusion.cloud.gcp.pubsub.utils.PubSubServiceUtils;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.validator.CFBooleanValidator;

import com.google.protobuf.Duration;
import com.google.protobuf.util.Durations;

import java.util.Collections;

/**
 * Class to hold the impl then the RetryPolicy object.
 *
 */
public enum SubscriptionMetadataRetryPolicyRequestConsumer {
    INSTANCE;

    private static final long serialVersionUID = 1L;
    private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;
    private ConsumerMap<SubscriptionMetadataRetryPolicyRequest> consumerMap = new ConsumerMap<>();

    SubscriptionMetadataRetryPolicyRequestConsumer() {
        consumerMap.put("enable", new ConsumerValidator<>((retryPolicyRequest, value) -> {
            // The enabled flag is checked by CFBooleanValidator before it is converted and stored.
            retryPolicyRequest.setEnabled(cast.getBooleanProperty(value));
        }, Collections.singletonList(CFBooleanValidator.INSTANCE)));

        consumerMap.put("minimumBackoff", new ConsumerValidator<>((retryPolicyRequest, value) -> {
            // Neither backoff key has validators attached; its range check happens inside
            // getDurationValue.
            retryPolicyRequest.setMinimumBackoff(getDurationValue(value, "minimumBackoff"));
        }, Collections.emptyList()));

        consumerMap.put("maximumBackoff", new ConsumerValidator<>((retryPolicyRequest, value) -> {
            retryPolicyRequest.setMaximumBackoff(getDurationValue(value, "maximumBackoff"));
        }, Collections.emptyList()));
    }

    /**
     * Shared by both backoff keys. fieldName is passed through so that parsing and range messages
     * name the right field.
     */
    private Duration getDurationValue(Object value, String fieldName) {
        String val = cast.getStringProperty(value);
        // The four zero spellings return ZERO directly, without parsing the value.
        if (isZeroDuration(val)) {
            return Durations.ZERO;
        } else {
            long seconds = cast.getDurationProperty(value, fieldName).getSeconds();
            // 600 seconds is 10 minutes, matching the "10M" label. For example, "15m" gives 900
            // seconds, which exceeds the 600-second upper limit.
            PubSubServiceUtils.validateDurationRange(seconds, 0, 600, fieldName, (String) value, "0s", "10M");
            return Durations.fromSeconds(seconds);
        }
    }

    /**
     * Matching ignores case, so "0M" and "0S" also count as zero. Forms such as "00s" or "0ms" do
     * not match and go through normal parsing.
     */
    private static boolean isZeroDuration(String val) {
        return val.equalsIgnoreCase("0m") || val.equalsIgnoreCase("0s") || val.equalsIgnoreCase("0h") || val.equalsIgnoreCase("0d");
    }


    public ConsumerMap<SubscriptionMetadataRetryPolicyRequest> getConsumerMap() {
        return consumerMap;
    }

}
