package coldfusion.standin;

import coldfusion.cloud.gcp.GCPCredential;
import coldfusion.cloud.gcp.config.AbstractGCPServiceConfig;
import coldfusion.cloud.gcp.pubsub.felix.PubSubServiceActivator;
import coldfusion.osgi.services.PubSubService;
import coldfusion.runtime.Array;
import coldfusion.runtime.ObjectHandledInvokable;
import coldfusion.runtime.Struct;
import coldfusion.runtime.async.Future;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Example that does the host server's part, and no more: it starts an embedded Felix framework,
 * starts the bundle's activator with the framework's BundleContext, looks the Pub/Sub service up
 * in the registry, gets a client for a service-account key file and calls it through
 * {@code invoke}, as script code on the host does. Run it against the Pub/Sub service stand-in
 * with the trust-store and proxy properties that the README gives.
 */
public class ExampleHost {

    /**
     * Runs the example.
     *
     * @param args the service-account key file
     */
    public static void main(String[] args) throws Throwable {
        Map<String, Object> felixConfig = new HashMap<>();
        felixConfig.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
        felixConfig.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        Felix framework = new Felix(felixConfig);
        framework.start();
        BundleContext context = framework.getBundleContext();
        PubSubServiceActivator activator = new PubSubServiceActivator();
        activator.start(context);
        try {
            ServiceReference<?> reference = context.getServiceReference(PubSubService.class.getName());
            PubSubService service = (PubSubService) context.getService(reference);

            GCPCredential credential = new GCPCredential();
            credential.setCredentialJSONFilePath(args[0]);
            AbstractGCPServiceConfig config = (AbstractGCPServiceConfig) service.getPubSubConfig(new Struct());
            ObjectHandledInvokable client = (ObjectHandledInvokable) service.getPubSubProducer().getServiceHandle(credential, config);

            String topic = "example-topic-" + System.currentTimeMillis();
            String subscription = "example-subscription-" + System.currentTimeMillis();
            call(client, "createTopic", topic);
            call(client, "subscribe", struct("topicName", topic, "subscriptionName", subscription));
            for (String text : new String[] {"first message", "second message"}) {
                Future future = (Future) call(client, "publish", struct("topicName", topic, "message", struct("data", text)));
                System.out.println("published message id " + future.get());
            }
            Array ackIds = new Array();
            for (int attempt = 0; attempt < 10 && ackIds.size() < 2; attempt++) {
                Map pulled = (Map) call(client, "pullMessages", struct("subscriptionName", subscription, "maxMessages", 10));
                for (Object message : (List<?>) pulled.get("messages")) {
                    System.out.println("pulled: " + ((Map) message).get("data"));
                    ackIds.add(((Map) message).get("ackId"));
                }
            }
            call(client, "acknowledgeMessages", struct("subscriptionName", subscription, "ackIds", ackIds));
            call(client, "deleteSubscription", subscription);
            call(client, "deleteTopic", topic);
        } finally {
            activator.stop(context);
            framework.stop();
            framework.waitForStop(10000);
        }
        System.exit(0);
    }

    /** Calls the client as script code does and prints what comes back. */
    private static Object call(ObjectHandledInvokable client, String method, Object... args) throws Throwable {
        Object result = client.invoke(method, args, null);
        System.out.println(method + " -> " + result);
        return result;
    }

    /** Builds a script struct from key and value pairs. */
    private static Struct struct(Object... keysAndValues) {
        Struct struct = new Struct();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            struct.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return struct;
    }
}
