package coldfusion.cloud.util;

import coldfusion.cloud.validator.NotNullValidator;
import coldfusion.cloud.validator.Validator;

import java.util.Map;

/**
 * Stand-in for the host's shared cloud module ValidatorFiller: fills an object from a script
 * struct through a {@link ConsumerMap}.
 */
public enum ValidatorFiller {
    INSTANCE;

    /**
     * Fills {@code target} from {@code input}. For each key of {@code consumers}, in order: the key
     * is looked up in {@code input} ignoring case; its validators run in order on the value (null
     * when the key is absent), where {@link NotNullValidator} rejects null and every other
     * validator lets null pass; then, only when the key is present (even with a null value), its
     * setter is called. Keys of {@code input} that {@code consumers} does not know are ignored. A
     * null {@code input} is treated as empty. Exceptions of validators and setters propagate
     * unchanged.
     */
    public <T> void fillObject(T target, Map<?, ?> input, ConsumerMap<T> consumers) {
        for (Map.Entry<String, ConsumerValidator<T>> consumer : consumers.entrySet()) {
            String key = consumer.getKey();
            Map.Entry<?, ?> entry = find(input, key);
            Object value = entry == null ? null : entry.getValue();
            for (Validator validator : consumer.getValue().getValidators()) {
                validator.validate(value, key);
            }
            if (entry != null) {
                consumer.getValue().getConsumer().accept(target, value);
            }
        }
    }

    /** Returns the entry of {@code input} whose key equals {@code key} ignoring case, or null. */
    private static Map.Entry<?, ?> find(Map<?, ?> input, String key) {
        if (input == null) {
            return null;
        }
        for (Map.Entry<?, ?> entry : input.entrySet()) {
            if (entry.getKey() != null && key.equalsIgnoreCase(entry.getKey().toString())) {
                return entry;
            }
        }
        return null;
    }
}
