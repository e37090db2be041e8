/*
 * Maps the keys of an expiration policy struct to setters on a
 * SubscriptionMetadataExpirationPolicyRequest. It fills an enabled flag and either a whole-second
 * ttl duration or a flag that clears the ttl. SubscriptionMetadataRequestConsumer uses this table
 * to fill the nested "expirationPolicy" entry.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.request.SubscriptionMetadataExpirationPolicyRequest;
import coldfusion.cloud.gcp.pubsub.utils.PubSubServiceUtils;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.validator.CFBooleanValidator;
import coldfusion.cloud.validator.NonEmptyStringValidator;

import com.google.protobuf.util.Durations;

import java.util.Collections;

/**
 * Class to hold the impl then the ExpirationPolicy object.
 *
 */
public enum SubscriptionMetadataExpirationPolicyRequestConsumer {
    INSTANCE;

    private static final long serialVersionUID = 1L;
    private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;
    private ConsumerMap<SubscriptionMetadataExpirationPolicyRequest> consumerMap = new ConsumerMap<>();

    SubscriptionMetadataExpirationPolicyRequestConsumer() {
        consumerMap.put("enable", new ConsumerValidator<>((expirationPolicyRequest, value) -> {
            expirationPolicyRequest.setEnabled(cast.getBooleanProperty(value));
        }, Collections.singletonList(CFBooleanValidator.INSTANCE)));

        consumerMap.put("ttl", new ConsumerValidator<>((expirationPolicyRequest, value) -> {
            String val = cast.getStringProperty(value);
            // A missing ttl or "never" clears the expiration ttl
            if (val == null || val.trim().equalsIgnoreCase("never")) {
                // The "never" test trims the value and ignores case, so " Never " also clears the
                // ttl, and no duration is parsed on this branch.
                expirationPolicyRequest.setClearTtl(true);
            } else {
                // Only the whole-second part of the parsed duration is kept.
                long seconds = cast.getDurationProperty(value, "ttl").getSeconds();
                // 86400 seconds is one day, matching the "1d" label, so an input such as "12h"
                // (43200 seconds) is checked against that one-day lower limit.
                PubSubServiceUtils.validateDurationLowerRange(seconds, 86400, "ttl", (String) value, "1d");
                expirationPolicyRequest.setTtl(Durations.fromSeconds(seconds));
            }
        }, Collections.singletonList(NonEmptyStringValidator.INSTANCE)));
    }


    public ConsumerMap<SubscriptionMetadataExpirationPolicyRequest> getConsumerMap() {
        return consumerMap;
    }

}
