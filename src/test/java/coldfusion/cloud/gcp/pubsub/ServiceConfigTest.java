/*
 * Checks how PubSubServiceImpl.getPubSubConfig turns a script struct into a
 * PubSubClientServiceConfig: upper-case keys are read, values such as yes, duration strings and
 * integers are converted, and bad ranges are refused with ValidationException or
 * MinMaxRangeException. settings() builds a fresh struct on each call, so the equality test
 * compares configs built from distinct but equal inputs.
 */
package coldfusion.cloud.gcp.pubsub;

import static coldfusion.cloud.gcp.pubsub.StandInSupport.struct;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import coldfusion.cloud.exception.ValidationException;
import coldfusion.cloud.gcp.pubsub.config.PubSubClientServiceConfig;
import coldfusion.cloud.gcp.pubsub.exception.MinMaxRangeException;
import coldfusion.cloud.gcp.pubsub.impl.PubSubClientImpl;
import coldfusion.cloud.gcp.pubsub.impl.PubSubServiceImpl;
import coldfusion.runtime.Struct;
import coldfusion.util.RB;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/**
 * The service config, reached as the host reaches it: a script struct through PubSubServiceImpl.
 */
class ServiceConfigTest {

    private final PubSubServiceImpl service = new PubSubServiceImpl();

    private Struct settings() {
        // Upper-case keys throughout; values include the string yes for a boolean, integers for
        // long settings and duration strings such as 10s and 1m.
        return struct(
                "PUBLISHERSETTINGS", struct("ENDPOINT", "pubsub.googleapis.com:443", "ENABLEMESSAGEORDERING", "yes",
                        "COMPRESSIONBYTESTHRESHOLD", 1024, "BATCHINGSETTINGS", struct("ELEMENTCOUNTTHRESHOLD", 5)),
                "SUBSCRIBERSETTINGS", struct("PARALLELPULLCOUNT", 2, "MINDURATIONPERACKEXTENSIONPERIOD", "10s",
                        "MAXDURATIONPERACKEXTENSIONPERIOD", "1m",
                        "FLOWCONTROLSETTINGS", struct("MAXOUTSTANDINGELEMENTCOUNT", 100, "MAXOUTSTANDINGREQUESTBYTES", 1048576)));
    }

    @Test
    void upperCaseKeysLandInTheConfig() {
        PubSubClientServiceConfig config = (PubSubClientServiceConfig) service.getPubSubConfig(settings());
        assertEquals("pubsub.googleapis.com:443", config.getPublisherSettings().getEndpoint());
        // The string yes is read as Boolean.TRUE, and the integer 1024 as the long 1024L.
        assertEquals(Boolean.TRUE, config.getPublisherSettings().getEnableMessageOrdering());
        assertEquals(1024L, config.getPublisherSettings().getCompressionBytesThreshold());
        assertEquals(5L, config.getPublisherSettings().getBatchingSettings().toBuilder().build().getElementCountThreshold());
        assertEquals(2, config.getSubscriberSettings().getParallelPullCount());
        // The duration string 1m is parsed to 60 seconds.
        assertEquals(Duration.ofSeconds(60), config.getSubscriberSettings().getMaxDurationPerAckExtensionPeriod());
        assertEquals(100L, config.getSubscriberSettings().getFlowControlSettings().toBuilder().build().getMaxOutstandingElementCount());
        // A setting absent from the struct stays null rather than getting a default.
        assertNull(config.getPublisherSettings().getRetrySettings());
    }

    @Test
    void maxAckExtensionBelowMinIsRefused() {
        Struct input = struct("subscriberSettings", struct("minDurationPerAckExtensionPeriod", "1m",
                "maxDurationPerAckExtensionPeriod", "10s"));
        // A max of 10s below a min of 1m is refused, and the message names the max setting first,
        // then the min.
        MinMaxRangeException e = assertThrows(MinMaxRangeException.class, () -> service.getPubSubConfig(input));
        assertEquals(RB.getString(PubSubClientImpl.class, "MIN_MAX_VALIDATION_ERROR",
                "maxDurationPerAckExtensionPeriod", "minDurationPerAckExtensionPeriod"), e.getMessage());
    }

    @Test
    void negativeCompressionThresholdIsRefused() {
        Struct input = struct("publisherSettings", struct("compressionBytesThreshold", -1));
        // A threshold of -1 bytes is refused; only the setting's name is checked in the message.
        ValidationException e = assertThrows(ValidationException.class, () -> service.getPubSubConfig(input));
        assertEquals(true, e.getMessage().contains("compressionBytesThreshold"));
    }

    @Test
    void equalStructsGiveEqualConfigs() {
        // Configs from two separate but equal structs must be equal and share a hash code.
        assertEquals(service.getPubSubConfig(settings()), service.getPubSubConfig(settings()));
        assertEquals(service.getPubSubConfig(settings()).hashCode(), service.getPubSubConfig(settings()).hashCode());
    }
}
