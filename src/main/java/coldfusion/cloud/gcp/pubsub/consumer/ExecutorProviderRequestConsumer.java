/*
 * Maps the executor settings keys to setters on an ExecutorProviderRequest, each paired with its
 * validators, and exposes the map through getConsumerMap on the single INSTANCE. Entries are
 * registered once in the enum constructor, so every caller shares the same ConsumerMap.
 */
package coldfusion.cloud.gcp.pubsub.consumer;

import coldfusion.cloud.gcp.pubsub.request.ExecutorProviderRequest;
import coldfusion.cloud.gcp.pubsub.utils.PubSubServiceUtils;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.validator.CFPositiveIntegerValidator;

import java.util.Collections;

public enum ExecutorProviderRequestConsumer {
    INSTANCE;

    private static final long serialVersionUID = 1L;

    private FieldTypecastUtil cast = FieldTypecastUtil.INSTANCE;
    private ConsumerMap<ExecutorProviderRequest> consumerMap = new ConsumerMap<>();

    ExecutorProviderRequestConsumer() {
        // A null or empty threadCount leaves the request's thread count unset. Otherwise it is
        // converted to an integer, and the entry lists a positive-integer validator for it.
        consumerMap.put("threadCount", new ConsumerValidator<>((executorProvider, value) -> {
            if (!PubSubServiceUtils.isNullOrEmpty(value)) {
                executorProvider.setThreadCount(cast.getIntegerProperty(value));
            }
        }, Collections.singletonList(new CFPositiveIntegerValidator("threadCount"))));

        consumerMap.put("threadNamePrefix", new ConsumerValidator<>((executorProvider, value) -> executorProvider.setThreadNamePrefix(cast
                .getStringProperty(value)), Collections.emptyList()));
    }

    public ConsumerMap<ExecutorProviderRequest> getConsumerMap() {
        return consumerMap;
    }
}
