package coldfusion.cloud;

/**
 * Stand-in for the host's shared cloud module CloudService: the marker type of every service
 * client (such as a Pub/Sub client) that a {@link CloudServiceProducer} hands to script code.
 */
public interface CloudService {
}
