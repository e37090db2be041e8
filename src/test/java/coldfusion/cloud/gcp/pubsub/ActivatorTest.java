/*
 * Starts an embedded Felix framework, runs the activator's start against the framework's bundle
 * context, and checks that the service found under the PubSubService interface name is a
 * PubSubServiceImpl. It then runs stop and checks that no reference remains under that name. The
 * framework is stopped in a finally block, so it is shut down even when an assertion fails.
 */
package coldfusion.cloud.gcp.pubsub;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import coldfusion.cloud.gcp.pubsub.felix.PubSubServiceActivator;
import coldfusion.cloud.gcp.pubsub.impl.PubSubServiceImpl;
import coldfusion.osgi.services.PubSubService;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * The start: in a Felix framework the activator registers the Pub/Sub service, and its stop
 * unregisters it.
 */
class ActivatorTest {

    @Test
    void startRegistersAndStopUnregistersTheService() throws Exception {
        Map<String, Object> config = new HashMap<>();
        // Each run gets a new temporary storage directory, so the framework starts with no cache
        // left from earlier runs.
        config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
        Felix framework = new Felix(config);
        framework.start();
        try {
            BundleContext context = framework.getBundleContext();
            PubSubServiceActivator activator = new PubSubServiceActivator();
            activator.start(context);
            Object service = context.getService(context.getServiceReference(PubSubService.class.getName()));
            assertInstanceOf(PubSubServiceImpl.class, service);
            activator.stop(context);
            assertNull(context.getServiceReference(PubSubService.class.getName()));
        } finally {
            framework.stop();
            // Waits at most ten seconds, given in milliseconds, for the framework to finish
            // stopping.
            framework.waitForStop(10000);
        }
    }
}
