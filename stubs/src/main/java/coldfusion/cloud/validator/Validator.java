package coldfusion.cloud.validator;

/**
 * Stand-in for the host's shared cloud module Validator: a check of one input value. A failed
 * check throws {@link coldfusion.cloud.exception.ValidationException}; null passes every
 * validator except {@link NotNullValidator}.
 */
public interface Validator {

    /** Checks {@code value}; throws ValidationException when it is not acceptable. */
    void validate(Object value);

    /**
     * Checks {@code value}, the value of the input key {@code key}. Validators that have no field
     * name of their own override this so that their message names the key; the default simply
     * calls {@link #validate(Object)}.
     */
    default void validate(Object value, String key) {
        validate(value);
    }
}
