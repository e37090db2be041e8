/*
 * Caches and builds Google Cloud Pub/Sub publishers, subscribers, admin settings and the gRPC
 * channel provider for one client id, using credentials and a project id taken from a
 * GCPCredential. The constructor builds one TransportChannelProvider, and every publisher,
 * subscriber and admin settings object made later shares it along with a fixed credentials
 * provider. Publishers and subscribers live in static maps shared by all instances, keyed by
 * strings that start with the client id. Each map has a companion index from the project-qualified
 * topic or subscription name to the ids registered under it. Registration and deletion both lock
 * on the cache map, and deletion uses the index to find, shut down and drop every cached instance
 * for a name.
 */
package coldfusion.cloud.gcp.pubsub.utils;

import coldfusion.cloud.Executor;
import coldfusion.cloud.gcp.GCPCredential;
import coldfusion.cloud.gcp.config.ChannelProviderBuilder;
import coldfusion.cloud.gcp.config.ChannelProviderType;
import coldfusion.cloud.gcp.config.GrpcChannelProvider;
import coldfusion.cloud.gcp.pubsub.auth.PubSubCredentialValidator;
import coldfusion.cloud.gcp.pubsub.config.PubSubClientServiceConfig;
import coldfusion.cloud.gcp.pubsub.exception.PubSubException;
import coldfusion.cloud.gcp.pubsub.handlers.MessageTransformerHandler;
import coldfusion.cloud.gcp.pubsub.handlers.SubscriberMessageHandler;
import coldfusion.cloud.gcp.pubsub.handlers.SubscriberMessageHandlerWithResponse;
import coldfusion.cloud.gcp.pubsub.impl.PubSubClientImpl;
import coldfusion.cloud.gcp.pubsub.request.ExecutorProviderRequest;
import coldfusion.cloud.gcp.pubsub.request.PublisherBatchingSettingsRequest;
import coldfusion.cloud.gcp.pubsub.request.PublisherSettingsRequest;
import coldfusion.cloud.gcp.pubsub.request.RetrySettingsRequest;
import coldfusion.cloud.gcp.pubsub.request.SubscriberMessageHandlerRequest;
import coldfusion.cloud.gcp.pubsub.request.SubscriberSettingsRequest;
import coldfusion.filter.FusionContext;
import coldfusion.log.CFLogs;
import coldfusion.log.Logger;
import coldfusion.monitor.util.RequestMonitorData;
import coldfusion.runtime.Closure;
import coldfusion.server.proxy.ProxyManager;
import coldfusion.util.RB;

import com.google.api.core.ApiFunction;
import com.google.api.gax.batching.BatchingSettings;
import com.google.api.gax.core.CredentialsProvider;
import com.google.api.gax.core.ExecutorProvider;
import com.google.api.gax.core.FixedCredentialsProvider;
import com.google.api.gax.grpc.InstantiatingGrpcChannelProvider;
import com.google.api.gax.retrying.RetrySettings;
import com.google.api.gax.rpc.TransportChannelProvider;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.cloud.pubsub.v1.Publisher;
import com.google.cloud.pubsub.v1.SchemaServiceSettings;
import com.google.cloud.pubsub.v1.Subscriber;
import com.google.cloud.pubsub.v1.SubscriptionAdminSettings;
import com.google.cloud.pubsub.v1.TopicAdminSettings;
import com.google.cloud.pubsub.v1.stub.SubscriberStubSettings;

import io.grpc.HttpConnectProxiedSocketAddress;
import io.grpc.ManagedChannelBuilder;
import io.grpc.ProxiedSocketAddress;
import io.grpc.ProxyDetector;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

@SuppressWarnings("rawtypes")
public class PubSubClientManager {

	
	/**
	 * Shared server log; every build failure is written here before it is rethrown as a
	 * PubSubException.
	 */
	private final Logger logger = CFLogs.SERVER_LOG;


	/**
	 * Credentials from PubSubCredentialValidator. Each publisher, subscriber and admin settings
	 * object gets them through a new FixedCredentialsProvider. When this is null, the admin
	 * settings getters return null.
	 */
	private final GoogleCredentials gcpCredentials;


	/**
	 * May be null. It is read twice: once for the channel provider in the constructor and once for
	 * subscriber settings in createSubscriber. Publishers take their settings per call instead.
	 */
	private final PubSubClientServiceConfig pubsubConfig;


	/**
	 * Prefix for every cache key this instance writes, so two managers using the same topic or
	 * subscription keep separate publishers and subscribers in the static maps.
	 */
	private final String pubsubClientId;

	
	/**
	 * Turns short topic and subscription ids into the project-qualified names that the Pub/Sub
	 * builders and the name-to-id indexes use.
	 */
	private final PubSubResourceNameTransformer nameTransformer;

    /**
     * Built once in the constructor and shared by every publisher, subscriber and admin settings
     * object this instance creates.
     */
    private final TransportChannelProvider channelProvider;
   
	

    /**
     * a map to maintain a singleton reference of the objects(Publisher) of each topic, 
     * so that same publisher is used for all the publish messages, within the publisher state
     */
    private static final Map<String, Publisher> publisherMap = new ConcurrentHashMap<>();

    /**
     * a map to maintain a singleton reference of the objects(Subscriber) of each subscription
     */
    private static final Map<String, Subscriber> subscriberMap = new ConcurrentHashMap<>();

    /**
     * a map to maintain a reference of the objects(Publishers) of each topic
     */
    private static final Map<String, List<String>> topicToPublisherMap = new ConcurrentHashMap<>();

    /**
     * a map to maintain a reference of the objects(Subscribers) of each subscription
     */
    private static final Map<String, List<String>> subscriptionToSubscriberMap = new ConcurrentHashMap<>();

	
	
	/**
	 * The validator supplies both the project id and the credentials. The assignments run in this
	 * order because getGrpcChannelProvider reads pubsubConfig, so that field must be set before
	 * the last line runs.
	 */
	public PubSubClientManager(GCPCredential credential, PubSubClientServiceConfig pubsubConfig, String pubsubClientId) {
		PubSubCredentialValidator credentialValidator = new PubSubCredentialValidator(credential);
		this.nameTransformer = new PubSubResourceNameTransformer(credentialValidator.getProjectId());
		this.gcpCredentials = credentialValidator.getGcpCredentials();
		this.pubsubConfig = pubsubConfig;
		this.pubsubClientId = pubsubClientId;
		this.channelProvider = getGrpcChannelProvider();
	}



/**
 * Returns the cached Publisher for the given Pub/Sub {@code topicId} of this client.
 * If a publisher does not already exist for the given topic,
 * a new one is created and cached/reused.
 *
 * @param topicId the unique identifier of the Pub/Sub topic
 * @param publisherSettings it contains publish settings
 *
 */
    public Publisher getPublisher(String topicId, PublisherSettingsRequest publisherSettings) {
        // For client "c1" and topic id "orders", the key is "c1-orders". The second and later
        // calls for that pair return the same Publisher, and the settings passed on those calls
        // are ignored.
        String publisherId = pubsubClientId + '-' + topicId;

        // Double-checked locking: the unlocked get on the ConcurrentHashMap serves cached hits
        // without contention. The check is repeated under the lock so only one thread builds a
        // publisher for a given id. The build happens while the lock is held, so a slow build
        // delays registrations for other ids too.
        if (publisherMap.get(publisherId) == null) {
            synchronized (publisherMap) {
                if (publisherMap.get(publisherId) == null) {
                    String topicName = nameTransformer.getTopicName(topicId);
                    Publisher publisher = createPublisher(topicName, publisherSettings);
                    // The cache entry and the index entry are written under the same lock that
                    // deletePublisherFromMap uses to detach a topic's id list. That keeps the two
                    // maps consistent for lookups by topic.
                    publisherMap.put(publisherId, publisher);
                    updateTopicToPublisherMap(topicName, publisherId);
                }
            }
        }

        // Read again, not taken from a local, because the value may have been stored by another
        // thread. A concurrent deletion can also remove the entry between the check and this read.
        return publisherMap.get(publisherId);
    }

    /**
     * Registers the publisher id under the given topic name
     * @param topicName
     * @param publisherId
     */
    private static void updateTopicToPublisherMap(String topicName, String publisherId) {
        // Called only while the publisherMap lock is held, which is what keeps the plain ArrayList
        // from being mutated concurrently. Several client ids may share one list when they publish
        // to the same topic name.
        topicToPublisherMap
                .computeIfAbsent(topicName, k -> new ArrayList<>())
                .add(publisherId);
    }


    /**
     * Builds on the shared channel and credentials, then applies only the request fields that are
     * set. A null request, or a null field, leaves the library default in place. Blank endpoints
     * are skipped as well.
     */
    private Publisher createPublisher(String topicName, PublisherSettingsRequest publisherSettings) {
        Publisher publisher = null;
        Publisher.Builder publisherBuilder = Publisher.newBuilder(topicName)
                .setChannelProvider(channelProvider)
                .setCredentialsProvider(getGCPCredentialProvider());

        if(Objects.nonNull(publisherSettings)){

            if(!PubSubServiceUtils.isNullOrEmpty(publisherSettings.getEndpoint())){
                publisherBuilder = publisherBuilder.setEndpoint(publisherSettings.getEndpoint());
            }
            if(publisherSettings.getEnableMessageOrdering() != null){ 
                publisherBuilder = publisherBuilder.setEnableMessageOrdering(publisherSettings.getEnableMessageOrdering());
            }
            if(publisherSettings.getEnableCompression() != null){
                publisherBuilder = publisherBuilder.setEnableCompression(publisherSettings.getEnableCompression());
            }
            if(publisherSettings.getCompressionBytesThreshold() != null){
                publisherBuilder = publisherBuilder.setCompressionBytesThreshold(publisherSettings.getCompressionBytesThreshold());
            }
            if(publisherSettings.getBatchingSettings() != null){
                PublisherBatchingSettingsRequest batchingSettingsRequest = publisherSettings.getBatchingSettings();
                // The request objects here and below expose toBuilder, and building it converts
                // the caller-supplied values into the gax settings type.
                BatchingSettings batchingSettings = batchingSettingsRequest.toBuilder().build();
                publisherBuilder = publisherBuilder.setBatchingSettings(batchingSettings);
            }
            if(publisherSettings.getRetrySettings() != null){
                RetrySettingsRequest retrySettingsRequest = publisherSettings.getRetrySettings();
                RetrySettings retrySettings = retrySettingsRequest.toBuilder().build();
                publisherBuilder = publisherBuilder.setRetrySettings(retrySettings);
            }
            if(publisherSettings.getExecutorProvider() != null){
                ExecutorProviderRequest executorProviderRequest = publisherSettings.getExecutorProvider();
                ExecutorProvider executorProvider = executorProviderRequest.toBuilder().build();
                publisherBuilder = publisherBuilder.setExecutorProvider(executorProvider);
            }
            if(publisherSettings.getMessageTransformer() != null){
                Closure messageTransformer = publisherSettings.getMessageTransformer();
                // The transformer captures the FusionContext, page context and RequestMonitorData
                // of the thread calling getPublisher. Publishing through this Publisher from later
                // requests still runs the closure with that original context.
                MessageTransformerHandler msgTransformerHandler = new  MessageTransformerHandler( messageTransformer, 
                                                                        FusionContext.getCurrent() , FusionContext.getCurrent().pageContext, 
                                                                        RequestMonitorData.getCurrent()); 
                publisherBuilder = publisherBuilder
                    .setTransform(msgTransformerHandler.getMessageHandler());
            }

        }

        

        // Both catch branches log the error and rethrow it as an unchecked PubSubException with
        // the same message. Callers therefore see one exception type whatever went wrong in the
        // build.
        try{
            publisher = publisherBuilder.build();
        }catch(IOException ex){
            logger.error(ex.getMessage(), ex);
            throw new PubSubException(ex.getMessage(), ex);
        }catch(Exception ex){
            logger.error(ex.getMessage(), ex);
            throw new PubSubException(ex.getMessage(), ex);
        }
      
        return publisher;
    }

    /**
     * Removes every cached publisher registered under this topic's full name, for all client ids
     * and not only this one, because the index is keyed by topic name alone.
     */
    public void deletePublisher(String topicId) {
        deletePublisherFromMap(topicId);
    }

    /**
     * To delete all the publisher instance for publishing message to this topic
     * @param topicId
     */
    private void deletePublisherFromMap(String topicId) {
        String topicName = nameTransformer.getTopicName(topicId);
        // The list is taken out under the lock that registration holds, so no id is added to it
        // while it is walked, and a publisher made meanwhile is registered in a new list.
        List<String> publisherIds;
        synchronized (publisherMap) {
            publisherIds = topicToPublisherMap.remove(topicName);
        }

        // Returns when the topic never had a publisher here or was already deleted.
        if (publisherIds == null) {
            return;
        }

        // Each id is checked again under the lock because another thread may have removed it
        // already. Once the list is detached, an id still present in the cache is one this call
        // shuts down.
        for (String publisherId : publisherIds) {
            if (publisherMap.get(publisherId) != null) {
                synchronized (publisherMap) {
                    if (publisherMap.get(publisherId) != null) {
                        Publisher publisher = publisherMap.get(publisherId);
                        try {

                            // Shutdown and the wait of up to a minute both happen while the
                            // publisherMap lock is held. During that time getPublisher calls that
                            // need to build a new entry, under any id, block.
                            logger.info(RB.getString(PubSubClientImpl.class, "DELETE_PUBLISHER_MSG", topicId));
                            publisher.shutdown();
                            // Each publisher gets up to one minute to drain pending messages. If
                            // the wait is interrupted, that is logged, the interrupt is kept for
                            // the caller, and the entry is still removed below.
                            publisher.awaitTermination(1, TimeUnit.MINUTES);

                        } catch (InterruptedException e) {
                            logger.error(e.getMessage(), e);
                            Thread.currentThread().interrupt();
                        }

                        // Runs whether the wait finished, timed out or was interrupted, so a later
                        // getPublisher for the same id builds a fresh Publisher.
                        publisherMap.remove(publisherId);
                    }
                }
            }
        }
    }


    public Subscriber getSubscriber(String subscriptionId,
            SubscriberMessageHandlerRequest subscriberMessageHandlerRequest) {
        
        // The handler request's hash code goes into the key, so different handler requests on one
        // subscription get separate subscribers, while an equal-hashing request reuses one. A null
        // request gives 0, so the key for client "c1" and subscription "s" is "c1-0-s".
        int msgHandlerHC = subscriberMessageHandlerRequest != null ? 
                PubSubServiceUtils.getHashcode(subscriberMessageHandlerRequest.hashCode())
                : 0;

        String subscriberId = pubsubClientId + "-"
                + msgHandlerHC + "-" + subscriptionId;

        /**
         * Creating new subscriber based on SubscriberMessageHandlerRequest
         * if two subscribers are created using different MessageHandler, they both
         * will be registered under same subscription, but the same subscriber
         * is returned if this method is called twice with the same message handler
         */
        if (subscriberMap.get(subscriberId) == null) {
            // Same double-checked locking as getPublisher, on subscriberMap. The Subscriber is
            // returned as built; this class does not start it.
            synchronized (subscriberMap) {
                if (subscriberMap.get(subscriberId) == null) {
                    String subscriptionName = nameTransformer.getSubscriptionName(subscriptionId);
                   
                    Subscriber subscriber = createSubscriber(
                            subscriptionName,
                            subscriberMessageHandlerRequest);
                    subscriberMap.put(subscriberId, subscriber);
                    // Several subscriber ids can accumulate under one subscription name, one per
                    // distinct handler hash and client id. deleteSubscriberFromMap stops all of
                    // them together.
                    updateSubscriptionToSubscriberMap(subscriptionName, subscriberId);
                }
            }
        }
        return subscriberMap.get(subscriberId);
    }


    /**
     * Registers the subscriber id under the given subscription name
     * @param subscriptionName
     * @param subscriberId
     */
    private static void updateSubscriptionToSubscriberMap(String subscriptionName, String subscriberId) {
        // Like updateTopicToPublisherMap, this is only reached with the subscriberMap lock held,
        // which guards the plain ArrayList.
        subscriptionToSubscriberMap
                .computeIfAbsent(subscriptionName, k -> new ArrayList<>())
                .add(subscriberId);
    }


    /**
     * The message handler is chosen first because the builder needs it at creation. Channel,
     * credentials and then the optional config-level subscriber settings are layered on top.
     * Unlike publishers, the settings come from pubsubConfig, so every subscriber of this manager
     * shares them.
     */
    private Subscriber createSubscriber(String subscriptionName, SubscriberMessageHandlerRequest subscriberMessageHandlerRequest) {

        SubscriberSettingsRequest subscriberSettings = null;
        Subscriber.Builder subscriberBuilder = null;
		Closure onSuccess = subscriberMessageHandlerRequest.getSuccessHandler();
        Closure onError = subscriberMessageHandlerRequest.getErrorHandler();

        // When true, the handler variant that works with acknowledgement responses is used;
        // otherwise the plain handler is used. Both capture the calling thread's FusionContext,
        // page context and monitor data, the same way the publisher transformer does.
        boolean isAckResponseEnabled = subscriberMessageHandlerRequest.getAckResponseEnabled();
        
        if(isAckResponseEnabled){
            SubscriberMessageHandlerWithResponse msgHandler = new SubscriberMessageHandlerWithResponse( onSuccess, onError, 
                                                            FusionContext.getCurrent() , FusionContext.getCurrent().pageContext, 
                                                            RequestMonitorData.getCurrent());

            subscriberBuilder = Subscriber.newBuilder(
                    subscriptionName, msgHandler.getMessageHandler());
        }else{
            SubscriberMessageHandler msgHandler = new SubscriberMessageHandler( onSuccess, onError, 
                                                            FusionContext.getCurrent() , FusionContext.getCurrent().pageContext, 
                                                            RequestMonitorData.getCurrent());
            subscriberBuilder = Subscriber.newBuilder(
                    subscriptionName, msgHandler.getMessageHandler());
        }
        subscriberBuilder = subscriberBuilder.setChannelProvider(channelProvider)
                .setCredentialsProvider(getGCPCredentialProvider());


        // A null config, or a config without subscriber settings, leaves every subscriber option
        // at the library default.
        if(Objects.nonNull(pubsubConfig)){
            subscriberSettings = pubsubConfig.getSubscriberSettings();
        }

        if(Objects.nonNull(subscriberSettings)){
           
            if(!PubSubServiceUtils.isNullOrEmpty(subscriberSettings.getEndpoint())){
                subscriberBuilder = subscriberBuilder.setEndpoint(subscriberSettings.getEndpoint());
            }
            if(subscriberSettings.getExecutorProvider() != null){
                subscriberBuilder = subscriberBuilder.setExecutorProvider(
                    subscriberSettings.getExecutorProvider().toBuilder().build());
                
            }
            if(subscriberSettings.getSystemExecutorProvider() != null){
                subscriberBuilder = subscriberBuilder.setSystemExecutorProvider(
                    subscriberSettings.getSystemExecutorProvider().toBuilder().build()
                );
            }
            if(subscriberSettings.getParallelPullCount() != null){
                subscriberBuilder = subscriberBuilder.setParallelPullCount(subscriberSettings.getParallelPullCount());
            }
            if(subscriberSettings.getFlowControlSettings() != null){
                subscriberBuilder = subscriberBuilder.setFlowControlSettings(
                    subscriberSettings.getFlowControlSettings().toBuilder().build()
                );
            }
            if(subscriberSettings.getUseLegacyFlowControl() != null){
                subscriberBuilder = subscriberBuilder.setUseLegacyFlowControl(subscriberSettings.getUseLegacyFlowControl());
            }
            if(subscriberSettings.getMaxAckExtensionPeriod() != null){
                Duration maxAckExtensionPeriod = subscriberSettings.getMaxAckExtensionPeriod();
                // The library takes threeten Durations, so the java.time value is rebuilt from
                // seconds and nanoseconds. For example, 1.5 s becomes ofSeconds(1, 500000000) with
                // no loss of precision. The two ack extension bounds below are converted the same
                // way.
                subscriberBuilder = subscriberBuilder.setMaxAckExtensionPeriod(
                    org.threeten.bp.Duration.ofSeconds(
                        maxAckExtensionPeriod.getSeconds() , maxAckExtensionPeriod.getNano() ));
            }
            if(subscriberSettings.getMinDurationPerAckExtensionPeriod()!= null){
                Duration minDurationPerAckExtensionPeriod = subscriberSettings.getMinDurationPerAckExtensionPeriod()
;
                subscriberBuilder = subscriberBuilder.setMinDurationPerAckExtension(
                    org.threeten.bp.Duration.ofSeconds(
                        minDurationPerAckExtensionPeriod.getSeconds() , minDurationPerAckExtensionPeriod.getNano() ));
            }
            if(subscriberSettings.getMaxDurationPerAckExtensionPeriod()!= null){
                Duration maxDurationPerAckExtensionPeriod = subscriberSettings.getMaxDurationPerAckExtensionPeriod();
                subscriberBuilder = subscriberBuilder.setMaxDurationPerAckExtension(
                    org.threeten.bp.Duration.ofSeconds(
                        maxDurationPerAckExtensionPeriod.getSeconds() , maxDurationPerAckExtensionPeriod.getNano() ));
            }

        }

        // Build failures here are not caught or wrapped, unlike in createPublisher, so they reach
        // the getSubscriber caller as thrown by the library.
        return subscriberBuilder.build();
    }


    /**
     * Stops and uncaches every subscriber registered under this subscription's full name, across
     * all client ids and handler hashes.
     */
    public void deleteSubscriber(String subscriptionId) {
        deleteSubscriberFromMap(subscriptionId);
    }


    private void deleteSubscriberFromMap(String subscriptionId) {
        String subscriptionName = nameTransformer.getSubscriptionName(subscriptionId);
        // Taken out under the registration lock, as for publishers.
        List<String> subscriberIds;
        // Detaching the id list under the lock means a subscriber registered after this point goes
        // into a new list and survives the deletion.
        synchronized (subscriberMap) {
            subscriberIds = subscriptionToSubscriberMap.remove(subscriptionName);
        }

        if (subscriberIds == null) {
            return;
        }

        for (String subscriberId : subscriberIds) {
            if (subscriberMap.get(subscriberId) != null) {
                synchronized (subscriberMap) {
                    if (subscriberMap.get(subscriberId) != null) {
                        Subscriber subscriber = subscriberMap.get(subscriberId);
                        logger.info(RB.getString(PubSubClientImpl.class, "DELETE_SUBSCRIBER_MSG", subscriptionId));
                        // stopAsync only starts the shutdown and does not wait, so the entry is
                        // dropped right away. A following getSubscriber can build a new Subscriber
                        // while the old one is still stopping.
                        subscriber.stopAsync();
                        subscriberMap.remove(subscriberId);
                    }
                }
            }
        }
     }

    /**
     * A method that provides GCP credential to access Pub/Sub APIs
     * @return
     */
    private CredentialsProvider getGCPCredentialProvider(){
		// A new provider is made on each call, but all of them wrap the same credentials object.
		return FixedCredentialsProvider.create(gcpCredentials);
	}


    /**
     * Starts from the library's default gRPC channel provider builder. A channel configurator is
     * added only when the server proxy settings have a host. Both the default path and
     * buildGrpcProvider start here, so the proxy applies either way.
     */
    private InstantiatingGrpcChannelProvider.Builder getDefaultGrpcChannelProviderBuilder(){
        InstantiatingGrpcChannelProvider.Builder builder = InstantiatingGrpcChannelProvider.newBuilder();
        // The proxy details are read once, when the builder is made. Channels built later keep
        // this host, port and login even if the server proxy settings change.
        ProxyManager.ProxyServerDetails proxyServerDetails = ProxyManager.getInstance().getProxyServerDetails();

		if(proxyServerDetails.getProxyHost() != null){

			ApiFunction<ManagedChannelBuilder, ManagedChannelBuilder> channelConfigurator =
                new ApiFunction<ManagedChannelBuilder, ManagedChannelBuilder>()  {
                    @Override
                    public ManagedChannelBuilder apply(ManagedChannelBuilder managedChannelBuilder) {
            
                        // The detector sends every target address through an HTTP CONNECT proxy.
                        // It casts the target to InetSocketAddress, so a target of any other
                        // SocketAddress type throws ClassCastException.
                        return managedChannelBuilder.proxyDetector(new ProxyDetector() {
                            @Nullable
                            public ProxiedSocketAddress proxyFor(SocketAddress socketAddress) throws IOException {
                                HttpConnectProxiedSocketAddress.Builder proxiedSocketAddressBuilder = HttpConnectProxiedSocketAddress.newBuilder();
                                proxiedSocketAddressBuilder = proxiedSocketAddressBuilder.setProxyAddress(
                                    new InetSocketAddress(proxyServerDetails.getProxyHost(), proxyServerDetails.getProxyPort()));
                                // Username and password are each set only when present, so a proxy
                                // without authentication gets neither.
                                if (proxyServerDetails.getProxyUsername() != null) {
                                    proxiedSocketAddressBuilder = proxiedSocketAddressBuilder.setUsername(proxyServerDetails.getProxyUsername());
                                }
                                if (proxyServerDetails.getProxyPassword() != null) {
                                    proxiedSocketAddressBuilder = proxiedSocketAddressBuilder.setPassword(proxyServerDetails.getProxyPassword());
                                }
                                proxiedSocketAddressBuilder = proxiedSocketAddressBuilder.setTargetAddress((InetSocketAddress) socketAddress);
                                return proxiedSocketAddressBuilder.build();
                            }
                        });
                    }
                };

            builder.setChannelConfigurator(channelConfigurator);
        }

        return builder;
    }


	/**
	 * A method that provides Grpc Channel provider to access Pub/Sub APIs
	 */
	private TransportChannelProvider getGrpcChannelProvider() {
		TransportChannelProvider transportChannelProvider = null;
		// A config's own channel provider is built when it has one. With no config, or a config
		// without a channel provider, the default builder is used, including any proxy.
		if(Objects.nonNull(pubsubConfig) && pubsubConfig.getChannelProvider() != null) {
			// A config that names a channel provider replaces the defaults with its own settings,
			// built on top of the proxy-aware default builder.
			transportChannelProvider = buildChannelProvider(pubsubConfig.getChannelProvider());
		}
		else{
			transportChannelProvider = getDefaultGrpcChannelProviderBuilder().build();
		}
		return transportChannelProvider;
	}

	private TransportChannelProvider buildChannelProvider(ChannelProviderBuilder channelProviderBuilder) {
		// The GRPC case and the fall-through both call buildGrpcProvider, so any builder type ends
		// up as a gRPC provider. This relies on the cast to GrpcChannelProvider succeeding.
		switch ((ChannelProviderType) channelProviderBuilder.getType()) {
		case GRPC:
			return buildGrpcProvider((GrpcChannelProvider)channelProviderBuilder);
		}
		return buildGrpcProvider((GrpcChannelProvider)channelProviderBuilder);
	}


	private TransportChannelProvider buildGrpcProvider(GrpcChannelProvider channelProviderBuilder) {
		InstantiatingGrpcChannelProvider.Builder builder = getDefaultGrpcChannelProviderBuilder();
		// Message size and keep-alive-without-calls are always copied, while the two keep-alive
		// durations are applied only when non-null. Every channel uses the shared Executor
		// instance.
		builder.setMaxInboundMessageSize(channelProviderBuilder.getMaxInboundMessageSize());
		builder.setKeepAliveWithoutCalls(channelProviderBuilder.isKeepAliveWithoutCalls());
		builder.setExecutor(Executor.getInstance());
		Duration keepAliveTimeout = channelProviderBuilder.getKeepAliveTimeout();
		if (Objects.nonNull(keepAliveTimeout)) {
			// Converted to a threeten Duration from seconds and nanoseconds, as for the subscriber
			// ack periods.
			builder.setKeepAliveTimeout(org.threeten.bp.Duration.ofSeconds(keepAliveTimeout.getSeconds() , keepAliveTimeout.getNano() ));
		}
		Duration keepAliveTime = channelProviderBuilder.getKeepAliveTime();
		if (Objects.nonNull(keepAliveTime)) {
			builder.setKeepAliveTime(org.threeten.bp.Duration.ofSeconds(keepAliveTime.getSeconds() , keepAliveTime.getNano() ));
		}

		return builder.build();
	}


    /**
     * Retrieves the default {@link TopicAdminSettings} using the cached 
     * {@link GoogleCredentials} and gRPC transport channel.
     *
     * @return a {@link TopicAdminSettings} instance configured with the existing credentials,
     *         or {@code null} if credentials are not yet available.
     * @throws PubSubException if an I/O or general error occurs while building the settings.
     */
    public TopicAdminSettings getTopicAdminSettings() {
        TopicAdminSettings topicAdminSettings = null;
        // The same null check, shared channel provider, credentials and exception wrapping are
        // used by all four admin settings getters below. A null return means the credentials were
        // never set, not that the build failed.
        if (this.gcpCredentials != null) {
           try {
                topicAdminSettings = TopicAdminSettings.newBuilder()
                    .setTransportChannelProvider(channelProvider)
                    .setCredentialsProvider(getGCPCredentialProvider())
                    .build();
           }catch(IOException ex){
                logger.error(ex.getMessage(), ex);
                throw new PubSubException(ex.getMessage(), ex);
            }catch(Exception ex){
                logger.error(ex.getMessage(), ex);
                throw new PubSubException(ex.getMessage(), ex);
            }
        }
        return topicAdminSettings;
    }


    /**
     * Retrieves the default {@link SubscriptionAdminSettings} using the cached 
     * {@link GoogleCredentials} and gRPC transport channel.
     *
     * @return a {@link SubscriptionAdminSettings} instance configured with the existing credentials,
     *         or {@code null} if credentials are not yet available.
     * @throws PubSubException if an I/O or general error occurs while building the settings.
     */
    public SubscriptionAdminSettings getSubscriptionAdminSettings() {
        SubscriptionAdminSettings subscriptionAdminSettings = null;
        // Same pattern as getTopicAdminSettings, for subscription administration.
        if (this.gcpCredentials != null) {
           try {
                subscriptionAdminSettings = SubscriptionAdminSettings.newBuilder()
                    .setTransportChannelProvider(channelProvider)
                    .setCredentialsProvider(getGCPCredentialProvider())
                    .build();
           }catch(IOException ex){
                logger.error(ex.getMessage(), ex);
                throw new PubSubException(ex.getMessage(), ex);
            }catch(Exception ex){
                logger.error(ex.getMessage(), ex);
                throw new PubSubException(ex.getMessage(), ex);
            }
        }
        return subscriptionAdminSettings;
    }

    /**
     * Retrieves the default {@link SubscriberStubSettings} using the cached 
     * {@link GoogleCredentials} and gRPC transport channel.
     *
     * @return a {@link SubscriberStubSettings} instance configured with the existing credentials,
     *         or {@code null} if credentials are not yet available.
     * @throws PubSubException if an I/O or general error occurs while building the settings.
     */
    public SubscriberStubSettings getSubscriberStubSettings() {
        SubscriberStubSettings subscriberStubSettings = null;
        // Same pattern, producing the lower-level subscriber stub settings on the shared channel.
        if (this.gcpCredentials != null) {
           try {
                subscriberStubSettings = SubscriberStubSettings.newBuilder()
                    .setTransportChannelProvider(channelProvider)
                    .setCredentialsProvider(getGCPCredentialProvider())
                    .build();
           }catch(IOException ex){
                logger.error(ex.getMessage(), ex);
                throw new PubSubException(ex.getMessage(), ex);
            }catch(Exception ex){
                logger.error(ex.getMessage(), ex);
                throw new PubSubException(ex.getMessage(), ex);
            }
        }
        return subscriberStubSettings;
    }


    /**
     * Retrieves the default {@link SchemaServiceSettings} using the cached 
     * {@link GoogleCredentials} and gRPC transport channel.
     *
     * @return a {@link SchemaServiceSettings} instance configured with the existing credentials,
     *         or {@code null} if credentials are not yet available.
     * @throws PubSubException if an I/O or general error occurs while building the settings.
     */
    public SchemaServiceSettings getSchemaServiceSettings() {
        SchemaServiceSettings schemaServiceSettings = null;
        // Same pattern, for schema service calls.
        if (this.gcpCredentials != null) {
           try {
                schemaServiceSettings = SchemaServiceSettings.newBuilder()
                    .setTransportChannelProvider(channelProvider)
                    .setCredentialsProvider(getGCPCredentialProvider())
                    .build();
           }catch(IOException ex){
                logger.error(ex.getMessage(), ex);
                throw new PubSubException(ex.getMessage(), ex);
            }catch(Exception ex){
                logger.error(ex.getMessage(), ex);
                throw new PubSubException(ex.getMessage(), ex);
            }
        }
        return schemaServiceSettings;
    }
}
