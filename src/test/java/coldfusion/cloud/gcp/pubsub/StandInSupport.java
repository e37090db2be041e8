package coldfusion.cloud.gcp.pubsub;

import coldfusion.cloud.gcp.GCPCredential;
import coldfusion.cloud.gcp.config.AbstractGCPServiceConfig;
import coldfusion.cloud.gcp.pubsub.impl.PubSubServiceImpl;
import coldfusion.runtime.Struct;
import coldfusion.standin.PubSubStandIn;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test helper: starts the Pub/Sub service stand-in once per test JVM on a free port, points the
 * proxy properties at it and hands out clients the way the host builds them.
 */
public final class StandInSupport {

    private static PubSubStandIn standIn;
    private static String keyFile;
    private static final AtomicInteger COUNTER = new AtomicInteger();

    private StandInSupport() {
    }

    /** Starts the stand-in on first use and returns a client for an empty service config. */
    public static synchronized PubSubClient client() {
        return client(new Struct());
    }

    /** Returns the client that the producer hands out for the given service-config struct, or for none. */
    public static synchronized PubSubClient client(Struct serviceConfig) {
        start();
        GCPCredential credential = new GCPCredential();
        credential.setCredentialJSONFilePath(keyFile);
        PubSubServiceImpl service = new PubSubServiceImpl();
        // A null struct gives a null config, so the producer is asked for a client with no service
        // config at all.
        AbstractGCPServiceConfig config = serviceConfig == null ? null
                : (AbstractGCPServiceConfig) service.getPubSubConfig(serviceConfig);
        return (PubSubClient) service.getPubSubProducer().getServiceHandle(credential, config);
    }

    /** Starts the stand-in on first use and returns the path of its key file. */
    public static synchronized String keyFile() {
        start();
        return keyFile;
    }

    private static void start() {
        if (standIn != null) {
            return;
        }
        try {
            standIn = PubSubStandIn.start(0);
            String key;
            try (InputStream in = StandInSupport.class.getResourceAsStream("/pubsub-standin-key.json")) {
                key = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            key = key.replace("http://localhost:8085/token", "http://localhost:" + standIn.getPort() + "/token");
            Path path = Files.createTempFile("pubsub-key", ".json");
            Files.writeString(path, key);
            keyFile = path.toString();
            System.setProperty("https.proxyHost", "localhost");
            System.setProperty("https.proxyPort", String.valueOf(standIn.getPort()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A resource id not used before in this JVM. */
    public static String uniqueId(String prefix) {
        // The counter keeps ids distinct even when two calls see the same nanoTime, e.g.
        // "topic-123456789-1" then "topic-123456789-2".
        return prefix + "-" + System.nanoTime() + "-" + COUNTER.incrementAndGet();
    }

    /** Builds a script struct from key and value pairs. */
    public static Struct struct(Object... keysAndValues) {
        Struct struct = new Struct();
        // Arguments alternate key, value; an odd count fails on the last key, and a key that is
        // not a String fails the cast.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            struct.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return struct;
    }
}
