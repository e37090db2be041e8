package coldfusion.cloud.consumer;

import coldfusion.cloud.gcp.config.AbstractGCPServiceConfig;
import coldfusion.cloud.gcp.config.ChannelProviderType;
import coldfusion.cloud.gcp.config.GrpcChannelProvider;
import coldfusion.cloud.util.ConsumerMap;
import coldfusion.cloud.util.ConsumerValidator;
import coldfusion.cloud.util.FieldTypecastUtil;
import coldfusion.cloud.util.ValidatorFiller;
import coldfusion.cloud.validator.CFBooleanValidator;
import coldfusion.cloud.validator.CFPositiveIntegerValidator;
import coldfusion.cloud.validator.CFStructValidator;
import coldfusion.cloud.validator.GenericEnumValidator;
import coldfusion.cloud.validator.Values;

import java.util.Collections;

/**
 * Stand-in for the host's shared cloud module AbstractGCPServiceConfigConsumer: the config keys
 * every Google Cloud service accepts; service consumers add their own keys. The one base key is
 * {@code channelProvider}, a struct with the keys {@code type} ("grpc", the only type and the
 * default), {@code maxInboundMessageSize} (bytes, positive), {@code keepAliveWithoutCalls}
 * (boolean), {@code keepAliveTimeout} and {@code keepAliveTime} (durations such as "20s").
 *
 * @param <T> the service config type
 */
public abstract class AbstractGCPServiceConfigConsumer<T extends AbstractGCPServiceConfig> extends ConsumerMap<T> {

    private static final long serialVersionUID = 1L;

    private static final FieldTypecastUtil CAST = FieldTypecastUtil.INSTANCE;

    /** The keys of the channelProvider struct. */
    private static final ConsumerMap<GrpcChannelProvider> GRPC_CHANNEL_PROVIDER_KEYS = new ConsumerMap<>();

    static {
        // gRPC is the only type, so the type is checked but selects nothing.
        GRPC_CHANNEL_PROVIDER_KEYS.put("type", new ConsumerValidator<>((provider, value) -> { },
                Collections.singletonList(new GenericEnumValidator<>(ChannelProviderType.class, "type"))));
        GRPC_CHANNEL_PROVIDER_KEYS.put("maxInboundMessageSize", new ConsumerValidator<>((provider, value) -> {
            if (!Values.isAbsent(value)) {
                provider.setMaxInboundMessageSize(CAST.getIntegerProperty(value));
            }
        }, Collections.singletonList(new CFPositiveIntegerValidator("maxInboundMessageSize"))));
        GRPC_CHANNEL_PROVIDER_KEYS.put("keepAliveWithoutCalls", new ConsumerValidator<>(
                (provider, value) -> provider.setKeepAliveWithoutCalls(CAST.getBooleanProperty(value)),
                Collections.singletonList(CFBooleanValidator.INSTANCE)));
        GRPC_CHANNEL_PROVIDER_KEYS.put("keepAliveTimeout", new ConsumerValidator<>((provider, value) -> {
            if (!Values.isAbsent(value)) {
                provider.setKeepAliveTimeout(CAST.getDurationProperty(value, "keepAliveTimeout"));
            }
        }, Collections.emptyList()));
        GRPC_CHANNEL_PROVIDER_KEYS.put("keepAliveTime", new ConsumerValidator<>((provider, value) -> {
            if (!Values.isAbsent(value)) {
                provider.setKeepAliveTime(CAST.getDurationProperty(value, "keepAliveTime"));
            }
        }, Collections.emptyList()));
    }

    /** Registers the base keys. */
    protected AbstractGCPServiceConfigConsumer() {
        super();
        put("channelProvider", new ConsumerValidator<T>((config, value) -> {
            if (value == null) {
                config.setChannelProvider(null);
                return;
            }
            GrpcChannelProvider provider = new GrpcChannelProvider();
            ValidatorFiller.INSTANCE.fillObject(provider, CAST.getMapProperty(value, "channelProvider"),
                    GRPC_CHANNEL_PROVIDER_KEYS);
            config.setChannelProvider(provider);
        }, Collections.singletonList(CFStructValidator.INSTANCE)));
    }
}
