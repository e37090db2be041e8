package coldfusion.cloud;

/**
 * Stand-in for the host's shared cloud module CloudServiceProducer: hands out a service client
 * for a credential and a service configuration.
 *
 * @param <C> the credential type
 * @param <S> the service configuration type
 */
public interface CloudServiceProducer<C, S> {

    /** Returns the service client for {@code credential} and {@code config}. */
    CloudService getServiceHandle(C credential, S config);
}
