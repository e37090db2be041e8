/*
 * Exposes Google Cloud Pub/Sub topic, subscription, snapshot, schema, IAM and message operations
 * to the ColdFusion runtime, where each call takes either plain ids or a loose Map of options. A
 * Map is first copied into a typed request object by the shared ValidatorFiller, using that
 * operation's consumer map. Short ids are then turned into full resource names by nameTransformer,
 * and a protobuf request is built and sent through a short-lived admin client or subscriber stub
 * made from settings held by clientManager. The operation methods open a monitoring span on entry
 * and close it with a status and the resource id, and they wrap library errors in PubSubException
 * with a localized message. invoke routes script calls to these methods by lowercased name and
 * argument shape.
 */
package coldfusion.cloud.gcp.pubsub.impl;

import coldfusion.cloud.CloudServiceName;
import coldfusion.cloud.gcp.GCPCredential;
import coldfusion.cloud.gcp.config.AbstractGCPServiceConfig;
import coldfusion.cloud.gcp.pubsub.DeliveryType;
import coldfusion.cloud.gcp.pubsub.PubSubClient;
import coldfusion.cloud.gcp.pubsub.PubSubSchema;
import coldfusion.cloud.gcp.pubsub.PubSubSnapshot;
import coldfusion.cloud.gcp.pubsub.PubSubSubscription;
import coldfusion.cloud.gcp.pubsub.PubSubTopic;
import coldfusion.cloud.gcp.pubsub.ResourceType;
import coldfusion.cloud.gcp.pubsub.auth.PubSubCredentialValidator;
import coldfusion.cloud.gcp.pubsub.config.PubSubClientServiceConfig;
import coldfusion.cloud.gcp.pubsub.consumer.IAMPermissionTestRequestConsumer;
import coldfusion.cloud.gcp.pubsub.consumer.IAMPolicyAddRequestConsumer;
import coldfusion.cloud.gcp.pubsub.consumer.IAMPolicyGetRequestConsumer;
import coldfusion.cloud.gcp.pubsub.consumer.IAMPolicySetRequestConsumer;
import coldfusion.cloud.gcp.pubsub.consumer.MessageAcknowledgeRequestConsumer;
import coldfusion.cloud.gcp.pubsub.consumer.MessagePublishRequestConsumer;
import coldfusion.cloud.gcp.pubsub.consumer.MessagePullRequestConsumer;
import coldfusion.cloud.gcp.pubsub.consumer.MessageSeekRequestConsumer;
import coldfusion.cloud.gcp.pubsub.consumer.MessageValidateRequestConsumer;
import coldfusion.cloud.gcp.pubsub.consumer.ModifyMessageAckDeadlineRequestConsumer;
import coldfusion.cloud.gcp.pubsub.consumer.PaginatedMetadataRequestConsumer;
import coldfusion.cloud.gcp.pubsub.consumer.SchemaMetadataRequestConsumer;
import coldfusion.cloud.gcp.pubsub.consumer.SnapshotMetadataRequestConsumer;
import coldfusion.cloud.gcp.pubsub.consumer.SnapshotUpdateMetadataRequestConsumer;
import coldfusion.cloud.gcp.pubsub.consumer.SubscriptionMetadataRequestConsumer;
import coldfusion.cloud.gcp.pubsub.consumer.TopicMetadataRequestConsumer;
import coldfusion.cloud.gcp.pubsub.exception.PubSubException;
import coldfusion.cloud.gcp.pubsub.model.ReceivedPubSubMessage;
import coldfusion.cloud.gcp.pubsub.pmt.utils.PMTUtilsForGCPPubSub;
import coldfusion.cloud.gcp.pubsub.pmt.utils.PubSubApis;
import coldfusion.cloud.gcp.pubsub.request.IAMPermissionTestRequest;
import coldfusion.cloud.gcp.pubsub.request.IAMPolicyAddRequest;
import coldfusion.cloud.gcp.pubsub.request.IAMPolicyGetRequest;
import coldfusion.cloud.gcp.pubsub.request.IAMPolicySetRequest;
import coldfusion.cloud.gcp.pubsub.request.MessageAcknowledgeRequest;
import coldfusion.cloud.gcp.pubsub.request.MessagePublishRequest;
import coldfusion.cloud.gcp.pubsub.request.MessagePullRequest;
import coldfusion.cloud.gcp.pubsub.request.MessageSeekRequest;
import coldfusion.cloud.gcp.pubsub.request.MessageValidateRequest;
import coldfusion.cloud.gcp.pubsub.request.ModifyMessageAckDeadlineRequest;
import coldfusion.cloud.gcp.pubsub.request.PaginatedMetadataRequest;
import coldfusion.cloud.gcp.pubsub.request.PubSubMessageRequest;
import coldfusion.cloud.gcp.pubsub.request.PublisherSettingsRequest;
import coldfusion.cloud.gcp.pubsub.request.SchemaMetadataRequest;
import coldfusion.cloud.gcp.pubsub.request.SnapshotMetadataRequest;
import coldfusion.cloud.gcp.pubsub.request.SnapshotUpdateMetadataRequest;
import coldfusion.cloud.gcp.pubsub.request.SubscriptionMetadataBigQueryConfigRequest;
import coldfusion.cloud.gcp.pubsub.request.SubscriptionMetadataDeadLetterPolicyRequest;
import coldfusion.cloud.gcp.pubsub.request.SubscriptionMetadataDeliveryConfigRequest;
import coldfusion.cloud.gcp.pubsub.request.SubscriptionMetadataExpirationPolicyRequest;
import coldfusion.cloud.gcp.pubsub.request.SubscriptionMetadataOidcTokenRequest;
import coldfusion.cloud.gcp.pubsub.request.SubscriptionMetadataPushConfigRequest;
import coldfusion.cloud.gcp.pubsub.request.SubscriptionMetadataRequest;
import coldfusion.cloud.gcp.pubsub.request.SubscriptionMetadataRetryPolicyRequest;
import coldfusion.cloud.gcp.pubsub.request.TopicMetadataRequest;
import coldfusion.cloud.gcp.pubsub.request.TopicMetadataSchemaSettingsRequest;
import coldfusion.cloud.gcp.pubsub.utils.PubSubClientManager;
import coldfusion.cloud.gcp.pubsub.utils.PubSubMessageSerializer;
import coldfusion.cloud.gcp.pubsub.utils.PubSubResourceNameTransformer;
import coldfusion.cloud.gcp.pubsub.utils.PubSubServiceUtils;
import coldfusion.cloud.util.ValidatorFiller;
import coldfusion.cloud.validator.GenericEnumValidator;
import coldfusion.monitor.beans.TagAttributeList;
import coldfusion.runtime.Cast;
import coldfusion.runtime.ObjectHandledInvokable;
import coldfusion.runtime.Struct;
import coldfusion.runtime.async.Future;
import coldfusion.util.RB;

import com.google.api.client.util.Lists;
import com.google.api.gax.rpc.AlreadyExistsException;
import com.google.api.gax.rpc.InvalidArgumentException;
import com.google.api.gax.rpc.NotFoundException;
import com.google.cloud.pubsub.v1.Publisher;
import com.google.cloud.pubsub.v1.SchemaServiceClient;
import com.google.cloud.pubsub.v1.SchemaServiceSettings;
import com.google.cloud.pubsub.v1.SubscriptionAdminClient;
import com.google.cloud.pubsub.v1.SubscriptionAdminSettings;
import com.google.cloud.pubsub.v1.TopicAdminClient;
import com.google.cloud.pubsub.v1.TopicAdminSettings;
import com.google.cloud.pubsub.v1.stub.GrpcSubscriberStub;
import com.google.cloud.pubsub.v1.stub.SubscriberStub;
import com.google.cloud.pubsub.v1.stub.SubscriberStubSettings;
import com.google.iam.v1.Binding;
import com.google.iam.v1.GetIamPolicyRequest;
import com.google.iam.v1.Policy;
import com.google.iam.v1.SetIamPolicyRequest;
import com.google.iam.v1.TestIamPermissionsRequest;
import com.google.iam.v1.TestIamPermissionsResponse;
import com.google.protobuf.ByteString;
import com.google.protobuf.FieldMask;
import com.google.protobuf.ProtocolStringList;
import com.google.protobuf.Timestamp;
import com.google.pubsub.v1.AcknowledgeRequest;
import com.google.pubsub.v1.BigQueryConfig;
import com.google.pubsub.v1.CreateSchemaRequest;
import com.google.pubsub.v1.CreateSnapshotRequest;
import com.google.pubsub.v1.DeadLetterPolicy;
import com.google.pubsub.v1.DeleteSchemaRequest;
import com.google.pubsub.v1.DeleteSnapshotRequest;
import com.google.pubsub.v1.DeleteSubscriptionRequest;
import com.google.pubsub.v1.DeleteTopicRequest;
import com.google.pubsub.v1.DetachSubscriptionRequest;
import com.google.pubsub.v1.Encoding;
import com.google.pubsub.v1.ExpirationPolicy;
import com.google.pubsub.v1.GetSchemaRequest;
import com.google.pubsub.v1.GetSnapshotRequest;
import com.google.pubsub.v1.GetSubscriptionRequest;
import com.google.pubsub.v1.GetTopicRequest;
import com.google.pubsub.v1.ListSchemasRequest;
import com.google.pubsub.v1.ListSnapshotsRequest;
import com.google.pubsub.v1.ListSubscriptionsRequest;
import com.google.pubsub.v1.ListTopicSnapshotsRequest;
import com.google.pubsub.v1.ListTopicSubscriptionsRequest;
import com.google.pubsub.v1.ListTopicsRequest;
import com.google.pubsub.v1.ModifyAckDeadlineRequest;
import com.google.pubsub.v1.PubsubMessage;
import com.google.pubsub.v1.PullRequest;
import com.google.pubsub.v1.PullResponse;
import com.google.pubsub.v1.PushConfig;
import com.google.pubsub.v1.ReceivedMessage;
import com.google.pubsub.v1.RetryPolicy;
import com.google.pubsub.v1.Schema;
import com.google.pubsub.v1.SchemaSettings;
import com.google.pubsub.v1.SchemaView;
import com.google.pubsub.v1.SeekRequest;
import com.google.pubsub.v1.Snapshot;
import com.google.pubsub.v1.Subscription;
import com.google.pubsub.v1.Topic;
import com.google.pubsub.v1.UpdateSnapshotRequest;
import com.google.pubsub.v1.UpdateSubscriptionRequest;
import com.google.pubsub.v1.UpdateTopicRequest;
import com.google.pubsub.v1.ValidateMessageRequest;
import com.google.pubsub.v1.ValidateSchemaRequest;

import jakarta.servlet.jsp.PageContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * PubSubClientImpl class implements PubSubClient interface. This class is used to provide functionality for Google PubSub.
 *
 */

public class PubSubClientImpl implements PubSubClient, ObjectHandledInvokable {

    /**
     * Set in the constructor by casting the AbstractGCPServiceConfig argument. It supplies
     * publisher settings to publish, publishAllOutstanding and resumePublish. When it is null,
     * publish passes null settings on to clientManager, while the other two skip the publisher
     * entirely and still report success.
     */
    private final PubSubClientServiceConfig pubsubConfig;

    /**
     * Shared singleton that copies entries of caller Maps into the typed request objects. Which
     * keys are accepted and how each value is converted is decided by the consumer map passed with
     * each call. The IAM methods call ValidatorFiller.INSTANCE directly, which is this same
     * instance.
     */
    private final ValidatorFiller filler = ValidatorFiller.INSTANCE;

    /**
     * Built from the project id read from the credential, so every full name it produces lies
     * under that one project. It converts short ids into topic, subscription, snapshot and schema
     * names and supplies the project name used as parent in list, create and validate calls.
     */
    private final PubSubResourceNameTransformer nameTransformer;

    /**
     * Source of the settings objects from which each call builds its admin client, schema client
     * or subscriber stub. It also hands out publishers by topic id and drops them again with
     * deletePublisher and deleteSubscriber. It is passed on to every PubSubSubscriptionImpl this
     * class creates, so those wrappers share the same settings.
     */
    private final PubSubClientManager clientManager;

    /**
     * Base monitoring tag naming the PUBSUB service. Each start call passes it in and gets back a
     * per-call list. Most finally blocks check that list for null before building their response
     * map, because the start call may return null.
     */
    private TagAttributeList tagAttributeList = new TagAttributeList("service",CloudServiceName.PUBSUB.name());

    /**
     * The project id is read through PubSubCredentialValidator before anything else, because the
     * name transformer needs it. The config is cast to PubSubClientServiceConfig, so a config of
     * another subclass fails here with ClassCastException, while a null config passes through. The
     * client manager gets the same credential, the cast config and the client id.
     */
    public PubSubClientImpl(GCPCredential credential, AbstractGCPServiceConfig pubsubConfig, String pubsubClientId) {
        PubSubCredentialValidator credentialValidator = new PubSubCredentialValidator(credential);
        nameTransformer = new PubSubResourceNameTransformer(credentialValidator.getProjectId()) ;
        this.pubsubConfig = (PubSubClientServiceConfig) pubsubConfig;
        this.clientManager = new PubSubClientManager(credential,this.pubsubConfig,pubsubClientId);
    }

    /**
     * Creates a topic in Google PubSub provided the topicName.
     *
     * @param topicName   The topic name to be specified.
     * @return PubSubTopic Returns object of PubSubTopic.
     */
    @Override
    public PubSubTopic createTopic(String topicName) {
        // Delegates with null options, so the two-argument overload skips filling a
        // TopicMetadataRequest and the topic is created with only its name, leaving labels,
        // storage policy, key, schema and retention at server defaults.
        return createTopic(topicName, null);
    }

    /**
     * Creates a topic in Google PubSub provided the topicName and topicCreateOptions.
     *
     * @param topicId         The topic id to be specified.
     * @param topicCreateOptions  Additional topicCreateOptions to be specified for topic. ( labels , kms key , message storage policy)
     * @return PubSubTopic        Returns object of PubSubTopic.
     */
    @Override
    public PubSubTopic createTopic(String topicId, Map topicCreateOptions) {
        // The returned per-call tag list is kept for the finally block. status starts as "Success"
        // and each catch sets it to "Failure" before rethrowing, so the finally block reports the
        // real outcome without needing its own exception handling.
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.createTopic,tagAttributeList);
        String status = "Success";
        // The short id, for example "orders", becomes the full topic name under the credential's
        // project. The raw id is still what goes into the error messages and the monitoring map.
        String topicName = nameTransformer.getTopicName(topicId);

        TopicAdminSettings topicAdminSettings = clientManager.getTopicAdminSettings();

        // A new TopicAdminClient is created for this call and closed by try-with-resources on
        // every exit, so no admin client is held between calls. An IOException from create lands
        // in the first catch below.
        try (TopicAdminClient topicAdminClient = TopicAdminClient.create(topicAdminSettings)) {
            Topic.Builder topicBuilder = Topic.newBuilder().setName(topicName);

            // Each option is copied onto the builder only when the filled request actually holds
            // it. Keys absent from the Map therefore leave the corresponding Topic field unset
            // rather than sending an empty value.
            if (topicCreateOptions != null) {
                TopicMetadataRequest request = new TopicMetadataRequest();
                // Copies the recognised option entries into TopicMetadataRequest using the topic
                // consumer map. Any error the filler raises happens inside the try, so it is
                // wrapped by the catch(Exception) branch and recorded as a failure.
                filler.fillObject(request, topicCreateOptions, TopicMetadataRequestConsumer.INSTANCE.getConsumerMap());

                if (request.getLabels() != null) {
                    topicBuilder = topicBuilder.putAllLabels(request.getLabels());
                }

                if (request.getMessageStoragePolicy() != null) {
                    topicBuilder = topicBuilder.setMessageStoragePolicy(request.getMessageStoragePolicy());
                }

                if (request.getKmsKeyName() != null) {
                    topicBuilder = topicBuilder.setKmsKeyName(request.getKmsKeyName());
                }

                // Schema settings can only be given at creation; updateTopic rejects them.
                // getSchemaSettings turns the schema id into a full schema name and adds the
                // encoding when one is present.
                if (request.getSchemaSettings() != null) {
                    SchemaSettings schemaSettings = getSchemaSettings(request);
                    topicBuilder = topicBuilder.setSchemaSettings(schemaSettings);
                }

                if (request.getMessageRetentionDuration() != null) {
                    topicBuilder = topicBuilder.setMessageRetentionDuration(request.getMessageRetentionDuration());
                }
            }


            // The built Topic is sent as the create request. The Topic the server returns, not the
            // local builder, is wrapped together with a back reference to this client, so the
            // wrapper reflects what was actually stored.
            Topic topicRequest = topicBuilder.build();
            Topic topic = topicAdminClient.createTopic(topicRequest);
            return new PubSubTopicImpl(this, topic);
        } catch (IOException e) {
            status = "Failure";
            throw new PubSubException(e.getMessage(), e);
        } catch(AlreadyExistsException aee){
            status = "Failure";
            throw new PubSubException(RB.getString(PubSubClientImpl.class, "TOPIC_ALREADY_EXISTS", topicId), aee);
        } catch (Exception ex) {
            status = "Failure";
            throw new PubSubException(ex.getMessage(), ex);
        }finally {
            if(tempAttributeList != null){
                Map<String, String> rmdMap = PMTUtilsForGCPPubSub.getMonitoringResponseMap("post",status);
                rmdMap.put("topic", topicId);
                PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.createTopic, tempAttributeList, rmdMap);
            }
        }
    }

    /**
     * Fetches details of a topic.
     *
     * @param topicId  The topic id to be specified.
     * @return PubSubTopic Returns object of PubSubTopic.
     */
    @Override
    public PubSubTopic getTopic(String topicId) {
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.getTopic,tagAttributeList);
        String status = "Success";
        // Converted before the client opens. The short id rather than the full name is used in the
        // not-found message and in monitoring.
        String topicName = nameTransformer.getTopicName(topicId);
        TopicAdminSettings topicAdminSettings = clientManager.getTopicAdminSettings();
        try (TopicAdminClient topicAdminClient = TopicAdminClient.create(topicAdminSettings)) {
            GetTopicRequest getTopicRequest = GetTopicRequest.newBuilder()
                    .setTopic(topicName)
                    .build();
            // Reads the topic's current configuration. The server's Topic is wrapped so the caller
            // can go on to act on that topic through this client.
            Topic topic = topicAdminClient.getTopic(getTopicRequest);
            PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.getTopic,tempAttributeList,PMTUtilsForGCPPubSub.getMonitoringResponseMap("get","Success"));
            return new PubSubTopicImpl(this, topic);
        } catch (NotFoundException nfe) {
            validateIfProjectIDExists(nfe);
            status = "Failure";
            throw new PubSubException(RB.getString(PubSubClientImpl.class, "TOPIC_NOT_FOUND", topicId), nfe);
        } catch (IOException e) {
            status = "Failure";
            throw new PubSubException(e.getMessage(), e);
        } catch (Exception e) {
            status = "Failure";
            throw new PubSubException(e.getMessage(), e);
        }finally {
            if(tempAttributeList != null){
                Map<String, String> rmdMap = PMTUtilsForGCPPubSub.getMonitoringResponseMap("get",status);
                rmdMap.put("topic", topicId);
                PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.getTopic,tempAttributeList, rmdMap);
            }
        }
    }

    /**
     * Updates a topic provided topic id and topicUpdateOptions.
     *
     * @param topicId           The topic id to be specified.
     * @param topicUpdateOptions    Additional topicUpdateOptions to be specified for topic ( labels , kms key , message storage policy).
     * @return PubSubTopic          Returns object of PubSubTopic.
     */
    @Override
    public PubSubTopic updateTopic(String topicId, Map topicUpdateOptions) {
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.updateTopic,tagAttributeList);
        String status = "Success";
        String topicName = nameTransformer.getTopicName(topicId);
        TopicAdminSettings topicAdminSettings = clientManager.getTopicAdminSettings();
        try (TopicAdminClient topicAdminClient = TopicAdminClient.create(topicAdminSettings)) {
            // The Topic carries only its name plus the fields being changed. fieldMasks collects
            // the proto path of each field set below, so the server touches only the fields named
            // in the mask and leaves the rest as they are.
            Topic.Builder topicBuilder = Topic.newBuilder().setName(topicName);
            List<String> fieldMasks = new ArrayList<>();

            if (topicUpdateOptions != null) {
                TopicMetadataRequest request = new TopicMetadataRequest();
                filler.fillObject(request, topicUpdateOptions, TopicMetadataRequestConsumer.INSTANCE.getConsumerMap());

                // Each block pairs a builder setter with the matching snake_case mask path. For
                // example, supplying only labels sends one path, "labels", with the new label map,
                // and storage policy, key and retention are left alone.
                if (request.getLabels() != null) {
                    topicBuilder = topicBuilder.putAllLabels(request.getLabels());
                    fieldMasks.add("labels");
                }

                if (request.getMessageStoragePolicy() != null) {
                    topicBuilder = topicBuilder.setMessageStoragePolicy(request.getMessageStoragePolicy());
                    fieldMasks.add("message_storage_policy");
                }

                if (request.getKmsKeyName() != null) {
                    topicBuilder = topicBuilder.setKmsKeyName(request.getKmsKeyName());
                    fieldMasks.add("kms_key_name");
                }

                if (request.getMessageRetentionDuration() != null) {
                    topicBuilder = topicBuilder.setMessageRetentionDuration(request.getMessageRetentionDuration());
                    fieldMasks.add("message_retention_duration");
                }

                // Schema settings are refused on update before any request is sent. The
                // PubSubException thrown here is caught by catch(Exception) below and rewrapped
                // with the same message, so the caller still sees UPDATE_TOPIC_SCHEMA_SETTINGS.
                if (request.getSchemaSettings() != null) {
                    throw new PubSubException(RB.getString(PubSubClientImpl.class, "UPDATE_TOPIC_SCHEMA_SETTINGS"));
                }
            }

            // With null or empty options the builder holds only the name and the mask has no
            // paths.
            Topic updateTopic = topicBuilder.build();

            // The update request pairs the partial Topic with the mask built from fieldMasks. The
            // server's updated Topic is wrapped and returned.
            UpdateTopicRequest updateTopicRequest = UpdateTopicRequest.newBuilder()
                    .setTopic(updateTopic)
                    .setUpdateMask(FieldMask.newBuilder().addAllPaths(fieldMasks))
                    .build();
            Topic topic = topicAdminClient.updateTopic(updateTopicRequest);
            return new PubSubTopicImpl(this, topic);
        } catch (NotFoundException nfe) {
                // Same order as getTopic: a missing project yields the service message, and a
                // missing topic yields TOPIC_NOT_FOUND with the short id.
                validateIfProjectIDExists(nfe);
            status = "Failure";
            throw new PubSubException(RB.getString(PubSubClientImpl.class, "TOPIC_NOT_FOUND", topicId), nfe);
        } catch (IOException e) {
            status = "Failure";
            throw new PubSubException(e.getMessage(), e);
        } catch (Exception e) {
            status = "Failure";
            throw new PubSubException(e.getMessage(), e);
        }finally {
            if(tempAttributeList != null){
                // Records the update as "put" with the outcome and the raw topic id.
                Map<String, String> rmdMap = PMTUtilsForGCPPubSub.getMonitoringResponseMap("put",status);
                rmdMap.put("topic", topicId);
                PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.updateTopic,tempAttributeList, rmdMap);
            }
        }
    }

    /**
     * Fetches list of topics.
     *
     * @return Struct Returns Struct object containing list of topics.
     */
    @Override
    public Struct listTopics() {
        // Delegates with null, so no page size or token is set and the first page is fetched at
        // the server's default size.
        return listTopics(null);
    }

    /**
     * Fetches list of topics by providing listMetadata.
     *
     * @param listMetadata   List of metadata such as page size, next page token.
     * @return Struct Returns Struct object containing list of topics.
     */
    @Override
    public Struct listTopics(Map listMetadata) {
        // Unlike the id-based methods, this one keeps its status inside the response Struct
        // itself, under "STATUS". The finally block reads it back from there.
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.listTopics,tagAttributeList);
        Struct response = new Struct();
        TopicAdminSettings topicAdminSettings = clientManager.getTopicAdminSettings();
        try (TopicAdminClient topicAdminClient = TopicAdminClient.create(topicAdminSettings)) {
            // The project name is the list parent, so only topics of the credential's project are
            // returned.
            ListTopicsRequest.Builder listTopicRequestBuilder = ListTopicsRequest.newBuilder().setProject(nameTransformer.getProjectName());

            // Page size and token are applied only when present. The token is expected to be the
            // "nextPageToken" value from an earlier response of this same method.
            if (Objects.nonNull(listMetadata)) {
                PaginatedMetadataRequest request = new PaginatedMetadataRequest();
                filler.fillObject(request, listMetadata, PaginatedMetadataRequestConsumer.INSTANCE.getConsumerMap());

                if (request.getPageSize() != null) {
                    listTopicRequestBuilder = listTopicRequestBuilder.setPageSize(request.getPageSize());
                }

                if (request.getNextPageToken() != null) {
                    listTopicRequestBuilder = listTopicRequestBuilder.setPageToken(request.getNextPageToken());
                }
            }

            ListTopicsRequest listTopicsRequest = listTopicRequestBuilder.build();

            // getPage returns only the current page, so one call yields at most one page. The
            // library does not walk the remaining pages here; the caller does that by passing the
            // token back.
            TopicAdminClient.ListTopicsPagedResponse listTopicsPagedResponse = topicAdminClient.listTopics(listTopicsRequest);
            TopicAdminClient.ListTopicsPage page = listTopicsPagedResponse.getPage();
            // Copies the page values into a list before each Topic is wrapped, keeping the
            // server's order.
            List<Topic> topics = Lists.newArrayList(page.getValues());
            List<PubSubTopic> pubsubTopics = new ArrayList<>();

            for (Topic topic : topics) {
                PubSubTopic pubsubTopic = new PubSubTopicImpl(this, topic);
                pubsubTopics.add(pubsubTopic);
            }
            // On success the Struct holds "STATUS" and "topics", plus "nextPageToken" only when
            // the library reports a non-empty token. The absence of that key is therefore the
            // caller's end-of-list signal.
            response.put("STATUS", "Success");
            response.put("topics", pubsubTopics);

            if (!PubSubServiceUtils.isNullOrEmpty(listTopicsPagedResponse.getNextPageToken())) {
                response.put("nextPageToken", listTopicsPagedResponse.getNextPageToken());
            }
        } catch (IOException e) {
            // Failure is written into the Struct only so the finally block can report it. The
            // Struct itself is never returned on this path.
            response.put("STATUS", "Failure");
            throw new PubSubException(e.getMessage(), e);
        } catch (Exception e) {
            response.put("STATUS", "Failure");
            throw new PubSubException(e.getMessage(), e);
        }finally {
            // Each path through the try sets STATUS before this runs, either on success or in a
            // catch, so the status cast here always finds a value.
            PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.listTopics,tempAttributeList, PMTUtilsForGCPPubSub.getMonitoringResponseMap("get", (String) response.get("STATUS")));
        }
        return response;
    }

    /**
     * Deletes a topic.
     *
     * @param topicId The topic id to be specified.
     * @return Struct Returns Struct object to indicate status of topic deletion.
     */
    @Override
    public Struct deleteTopic(String topicId) {
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.deleteTopic,tagAttributeList);
        // The full name is built before the client opens. The short id is kept for the publisher
        // cleanup and the error and monitoring entries.
        String topicName = nameTransformer.getTopicName(topicId);
        Struct response = new Struct();
        TopicAdminSettings topicAdminSettings = clientManager.getTopicAdminSettings();
        try (TopicAdminClient topicAdminClient = TopicAdminClient.create(topicAdminSettings)) {
            DeleteTopicRequest deleteTopicRequest = DeleteTopicRequest.newBuilder()
                    .setTopic(topicName)
                    .build();
            // The server-side delete must succeed before anything local is touched. If it throws,
            // the publisher held for the topic is left in place.
            topicAdminClient.deleteTopic(deleteTopicRequest);
            // After a successful delete, the publisher clientManager holds under this topic id is
            // dropped. A later publish to a recreated topic of the same id then gets a publisher
            // obtained afresh.
            clientManager.deletePublisher(topicId);
            response.put("STATUS", "Success");
        } catch (NotFoundException nfe) {
            validateIfProjectIDExists(nfe);
            response.put("STATUS", "Failure");
            throw new PubSubException(RB.getString(PubSubClientImpl.class, "TOPIC_NOT_FOUND", topicId), nfe);
        } catch (IOException e) {
            response.put("STATUS", "Failure");
            throw new PubSubException(e.getMessage(), e);
        } catch (Exception e) {
            response.put("STATUS", "Failure");
            throw new PubSubException(e.getMessage(), e);
        }finally {
            if(tempAttributeList != null){
                Map<String, String> rmdMap = PMTUtilsForGCPPubSub.getMonitoringResponseMap("delete",(String) response.get("STATUS"));
                rmdMap.put("topic", topicId);
                PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.deleteTopic,tempAttributeList, rmdMap);
            }
        }
        // Returned only on success, with STATUS "Success". Failures always reach the caller as a
        // PubSubException.
        return response;
    }

    /**
     * Fetches IAM policy of a resource provided a getIamPolicy object.
     *
     * @param getIamPolicy Object representing the resource(topic, subscription or snapshot) whose IAM Policy needs to be fetched.
     * @return Struct Returns Struct object to represent the IAM Policy of the resource.
     */
    @Override
    public Struct getIAMPolicy(Map getIamPolicy) {
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.getIAMPolicy,tagAttributeList);
        String status = "Success";
        // A null map skips the whole block. It falls to the end, which records a failure and
        // throws IAM_POLICY_MAP_NOT_PROVIDED.
        if(getIamPolicy != null) {
            IAMPolicyGetRequest pubsubGetIamPolicyRequest = new IAMPolicyGetRequest();
            // Fills the resource name, the resource type and the GetIamPolicyRequest builder
            // fields from the caller's map.
            ValidatorFiller.INSTANCE.fillObject(pubsubGetIamPolicyRequest, getIamPolicy, IAMPolicyGetRequestConsumer.INSTANCE.getConsumerMap());
            String resourceId = pubsubGetIamPolicyRequest.getResourceName();
            ResourceType resourceType = pubsubGetIamPolicyRequest.getResourceType();
            // Resolves the short id into a full topic, subscription or snapshot name according to
            // the type. This happens before the try, so a PubSubException for an unsupported type
            // reaches the caller unwrapped.
            String resourceName = inspectPolicyResourceType(resourceId,resourceType);
            TopicAdminSettings topicAdminSettings = clientManager.getTopicAdminSettings();
            // IAM calls for all three resource kinds go through the topic admin client. The
            // resource name set on the request, not the client type, selects which topic,
            // subscription or snapshot is read.
            try (TopicAdminClient topicAdminClient = TopicAdminClient.create(topicAdminSettings)) {
                // The builder comes from the filled request, so any fields the filler already set
                // on it are kept and only the resource is added here.
                GetIamPolicyRequest.Builder getIamPolicyBuilder = pubsubGetIamPolicyRequest.getIamPolicyRequestBuilder();
                GetIamPolicyRequest getIamPolicyRequest = getIamPolicyBuilder.setResource(resourceName).build();
                Policy policy = topicAdminClient.getIamPolicy(getIamPolicyRequest);
                PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.getIAMPolicy,tempAttributeList, PMTUtilsForGCPPubSub.getMonitoringResponseMap("get","Success"));
                // The returned Policy, with its bindings, is converted into a Struct for the
                // script caller.
                return PubSubServiceUtils.deserialize(policy);
            } catch (NotFoundException nfe) {
                validateIfProjectIDExists(nfe);
                status = "Failure";
                throw new PubSubException(RB.getString(PubSubClientImpl.class, "RESOURCE_NOT_FOUND",
                        pubsubGetIamPolicyRequest.getResourceType(), pubsubGetIamPolicyRequest.getResourceName()), nfe);
            } catch (IOException e) {
                status = "Failure";
                throw new PubSubException(e.getMessage(), e);
            } catch (Exception e) {
                status = "Failure";
                throw new PubSubException(e.getMessage(), e);
            }finally {
                if(tempAttributeList != null){
                    Map<String, String> rmdMap = PMTUtilsForGCPPubSub.getMonitoringResponseMap("get", status);
                    // resourceType cannot be null at this point, because the switch in
                    // inspectPolicyResourceType would already have thrown on null. The key is the
                    // lowercased type, for example TOPIC becomes "topic", and its value is the
                    // short id.
                    rmdMap.put(resourceType.toString().toLowerCase(), resourceId);
                    PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.getIAMPolicy,tempAttributeList, rmdMap);
                }
            }
        }
        // Reached only when the map was null. That case is recorded as a "get" failure before the
        // exception is thrown.
        PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.getIAMPolicy,tempAttributeList, PMTUtilsForGCPPubSub.getMonitoringResponseMap("get","Failure"));
        throw new PubSubException(RB.getString(PubSubClientImpl.class, "IAM_POLICY_MAP_NOT_PROVIDED"));
    }

    /**
     * Sets a new IAM policy for a resource provided a setIamPolicy object.
     *
     * @param setIamPolicy Object representing the resource(topic, subscription or snapshot) whose IAM Policy needs to be set.
     * @return Struct Returns Struct object to represent the new IAM Policy of the resource.
     */
    @Override
    public Struct setIAMPolicy(Map setIamPolicy) {
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.setIAMPolicy,tagAttributeList);
        String status = "Success";
        if(setIamPolicy != null) {
            IAMPolicySetRequest pubsubSetIamPolicyRequest = new IAMPolicySetRequest();
            ValidatorFiller.INSTANCE.fillObject(pubsubSetIamPolicyRequest, setIamPolicy, IAMPolicySetRequestConsumer.INSTANCE.getConsumerMap());
            String resourceId = pubsubSetIamPolicyRequest.getResourceName();
            ResourceType resourceType = pubsubSetIamPolicyRequest.getResourceType();
            String resourceName = inspectPolicyResourceType(resourceId,resourceType);
            TopicAdminSettings topicAdminSettings = clientManager.getTopicAdminSettings();
            try (TopicAdminClient topicAdminClient = TopicAdminClient.create(topicAdminSettings)) {

                // The whole policy comes from the caller's map. SetIamPolicy replaces the
                // resource's policy with it, so any binding left out is removed. addIAMPolicy is
                // the variant that keeps existing bindings.
                Policy.Builder newPolicyBuilder = pubsubSetIamPolicyRequest.getPolicyBuilder();
                Policy newPolicy = newPolicyBuilder.build();

                SetIamPolicyRequest setIamPolicyRequest = SetIamPolicyRequest.newBuilder()
                        .setResource(resourceName)
                        .setPolicy(newPolicy)
                        .build();

                // The server returns the policy as stored, and that result, not the locally built
                // one, is converted and returned.
                Policy policy = topicAdminClient.setIamPolicy(setIamPolicyRequest);
                return PubSubServiceUtils.deserialize(policy);
            } catch (NotFoundException nfe) {
                validateIfProjectIDExists(nfe);
                status = "Failure";
                throw new PubSubException(RB.getString(PubSubClientImpl.class, "RESOURCE_NOT_FOUND",
                        pubsubSetIamPolicyRequest.getResourceType(), pubsubSetIamPolicyRequest.getResourceName()), nfe);
            } catch (IOException e) {
                status = "Failure";
                throw new PubSubException(e.getMessage(), e);
            } catch (Exception e) {
                status = "Failure";
                throw new PubSubException(e.getMessage(), e);
            }finally {
                if(tempAttributeList != null){
                    // Recorded as "put" with the short id under the lowercased resource type key.
                    Map<String, String> rmdMap = PMTUtilsForGCPPubSub.getMonitoringResponseMap("put", status);
                    rmdMap.put(resourceType.toString().toLowerCase(), resourceId);
                    PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.setIAMPolicy,tempAttributeList, rmdMap);
                }
            }
        }
        PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.setIAMPolicy,tempAttributeList, PMTUtilsForGCPPubSub.getMonitoringResponseMap("put","Failure"));
        throw new PubSubException(RB.getString(PubSubClientImpl.class, "IAM_POLICY_MAP_NOT_PROVIDED"));
    }

    /**
     * Adds a new IAM policy to the existing IAM policy for a resource provided an addIamPolicy object.
     *
     * @param addIamPolicy Object representing the resource(topic, subscription or snapshot) to which IAM Policy needs to be added.
     * @return Struct Returns Struct object to represent the new IAM Policy of the resource.
     */
    @Override
    public Struct addIAMPolicy(Map addIamPolicy) {
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.addIAMPolicy,tagAttributeList);
        String status = "Success";
        if(addIamPolicy != null) {
            IAMPolicyAddRequest pubsubAddIamPolicyRequest = new IAMPolicyAddRequest();
            ValidatorFiller.INSTANCE.fillObject(pubsubAddIamPolicyRequest, addIamPolicy, IAMPolicyAddRequestConsumer.INSTANCE.getConsumerMap());
            // Default result. It is returned unchanged when no new bindings were given, after the
            // existing policy has still been read once.
            Struct iamPolicy = new Struct();
            String resourceId = pubsubAddIamPolicyRequest.getResourceName();
            ResourceType resourceType = pubsubAddIamPolicyRequest.getResourceType();
            String resourceName = inspectPolicyResourceType(resourceId,resourceType);
            // Converts the caller's binding entries into protobuf Binding objects before the
            // client opens. A conversion error therefore surfaces outside the try and is not
            // rewrapped.
            List<Binding> newBindings = PubSubServiceUtils.getPolicyBindings(pubsubAddIamPolicyRequest.getBindings());
            TopicAdminSettings topicAdminSettings = clientManager.getTopicAdminSettings();
            try (TopicAdminClient topicAdminClient = TopicAdminClient.create(topicAdminSettings)) {
                GetIamPolicyRequest getIamPolicyRequest = GetIamPolicyRequest.newBuilder().setResource(resourceName).build();
                // The current policy is read first so the update can be a read-modify-write.
                // Copying oldPolicy also carries its etag into the set request, so if the policy
                // changed in between, the server can reject the write instead of silently dropping
                // the other change.
                Policy oldPolicy = topicAdminClient.getIamPolicy(getIamPolicyRequest);

                // When no bindings are given, nothing is sent and an empty struct is returned.
                // The builder copied from the old policy already holds the old bindings, so only
                // the new ones are added.
                if(newBindings != null) {
                    Policy updatedPolicy = Policy.newBuilder(oldPolicy).addAllBindings(newBindings).build();
                    SetIamPolicyRequest setIamPolicyRequest = SetIamPolicyRequest.newBuilder().setResource(resourceName).setPolicy(updatedPolicy).build();
                    // The stored result is what gets converted, so the caller sees the full merged
                    // policy, old bindings included.
                    Policy updatedIamPolicy = topicAdminClient.setIamPolicy(setIamPolicyRequest);
                    iamPolicy = PubSubServiceUtils.deserialize(updatedIamPolicy);
                }
            }catch(NotFoundException nfe){
                status = "Failure";
                validateIfProjectIDExists(nfe);
                throw new PubSubException(RB.getString(PubSubClientImpl.class, "RESOURCE_NOT_FOUND",
                        pubsubAddIamPolicyRequest.getResourceType(), pubsubAddIamPolicyRequest.getResourceName()), nfe);
            } catch (IOException e) {
                status = "Failure";
                throw new PubSubException(e.getMessage(), e);
            } catch (Exception e) {
                status = "Failure";
                throw new PubSubException(e.getMessage(), e);
            }finally {
                if(tempAttributeList != null){
                    // Recorded as "post" because bindings are added rather than replaced.
                    Map<String, String> rmdMap = PMTUtilsForGCPPubSub.getMonitoringResponseMap("post", status);
                    rmdMap.put(resourceType.toString().toLowerCase(), resourceId);
                    PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.addIAMPolicy,tempAttributeList, rmdMap);
                }
            }
            return iamPolicy;
        }
        PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.addIAMPolicy,tempAttributeList, PMTUtilsForGCPPubSub.getMonitoringResponseMap("post","Failure"));
        throw new PubSubException(RB.getString(PubSubClientImpl.class, "IAM_POLICY_MAP_NOT_PROVIDED"));
    }

    /**
     * Checks if the permissions specified for a resource has access or not.
     *
     * @param permissionsMap Map representing the resource(topic, subscription or snapshot) and set of permissions on which we need to test IAM permissions.
     * @return Struct Returns Struct object containing subset of permissions that are allowed.
     */
    @Override
    public Struct testIAMPermissions(Map permissionsMap) {
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.testIAMPermissions,tagAttributeList);
        String status = "Success";
        if(permissionsMap != null) {
            // The filled request supplies the resource name, its type and the list of permission
            // strings to check.
            IAMPermissionTestRequest pubsubTestIamPermissionRequest = new IAMPermissionTestRequest();
            ValidatorFiller.INSTANCE.fillObject(pubsubTestIamPermissionRequest, permissionsMap, IAMPermissionTestRequestConsumer.INSTANCE.getConsumerMap());
            Struct subsetPermissions = new Struct();
            TopicAdminSettings topicAdminSettings = clientManager.getTopicAdminSettings();
            try (TopicAdminClient topicAdminClient = TopicAdminClient.create(topicAdminSettings)) {
                // Unlike the other IAM methods, this resolution runs inside the try. An
                // unsupported type is therefore caught by catch(Exception) and rewrapped with the
                // same message.
                String resourceName = inspectPolicyResourceType(pubsubTestIamPermissionRequest.getResourceName(), pubsubTestIamPermissionRequest.getResourceType());
                List<String> permissions = pubsubTestIamPermissionRequest.getPermissions();

                // All requested permissions are sent in one request. The server answers with only
                // those the calling credential holds on the resource.
                TestIamPermissionsRequest testIamPermissionRequest = TestIamPermissionsRequest.newBuilder()
                        .setResource(resourceName)
                        .addAllPermissions(permissions)
                        .build();

                TestIamPermissionsResponse testIamPermissionsResponse = topicAdminClient.testIamPermissions(testIamPermissionRequest);
                // The returned list is a subset of the request. For example, asking for two
                // permissions while holding one gives a one-element list, and holding none gives
                // an empty list rather than an error.
                ProtocolStringList permissionsList = testIamPermissionsResponse.getPermissionsList();
                List<String> subsetPermissionsList = Lists.newArrayList(permissionsList.iterator());
                // The Struct holds only the "permissions" key with the granted subset. Unlike the
                // list methods, it has no STATUS entry.
                subsetPermissions.put("permissions", subsetPermissionsList);
            } catch (NotFoundException nfe) {
                status = "Failure";
                validateIfProjectIDExists(nfe);
                throw new PubSubException(RB.getString(PubSubClientImpl.class, "RESOURCE_NOT_FOUND",
                        pubsubTestIamPermissionRequest.getResourceType(), pubsubTestIamPermissionRequest.getResourceName()), nfe);
            } catch (IOException e) {
                status = "Failure";
                throw new PubSubException(e.getMessage(), e);
            } catch (Exception e) {
                status = "Failure";
                throw new PubSubException(e.getMessage(), e);
            }finally {
                if(tempAttributeList != null){
                    Map<String, String> rmdMap = PMTUtilsForGCPPubSub.getMonitoringResponseMap("get", status);
                    rmdMap.put(pubsubTestIamPermissionRequest.getResourceType().toString().toLowerCase(), pubsubTestIamPermissionRequest.getResourceName());
                    PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.testIAMPermissions,tempAttributeList, rmdMap);
                }
            }
            return subsetPermissions;
        }
        PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.testIAMPermissions,tempAttributeList, PMTUtilsForGCPPubSub.getMonitoringResponseMap("get","Failure"));
        throw new PubSubException(RB.getString(PubSubClientImpl.class, "IAM_POLICY_MAP_NOT_PROVIDED"));
    }

    /**
     * Publishes a message on a topic provided a publishMessageMetadata to send messages.
     *
     * @param messageMetadata       Map representing metadata to publish a message to PubSub.
     * @return Future               Returns a future object on the publish result, or null if no metadata
     *                              was given or no publisher is available.
     */
    @Override
    public Future publish(Map messageMetadata) {
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.publish,tagAttributeList);
        // Both stay null when the map is null, in which case nothing is published and the method
        // returns null.
        PublisherSettingsRequest publisherSettings = null;
        Publisher publisher = null;
        if (messageMetadata != null) {
            MessagePublishRequest request = new MessagePublishRequest();
            // Fills the topic id and the nested message description, which holds data, attributes,
            // ordering key and the serialization flag.
            filler.fillObject(request, messageMetadata, MessagePublishRequestConsumer.INSTANCE.getConsumerMap());
            if(Objects.nonNull(pubsubConfig)) {
                publisherSettings = pubsubConfig.getPublisherSettings();
            }
            String topicId = request.getTopicId();
            // The publisher is looked up by the short topic id with the configured settings. When
            // clientManager returns null, the message is never sent and the method returns null.
            publisher = clientManager.getPublisher(topicId, publisherSettings);
            // Built after the publisher is obtained. processMessage turns the request's data,
            // attributes and ordering key into a PubsubMessage.
            PubsubMessage message = processMessage(request);

            if (publisher != null) {
                // Monitoring ends before the send completes, so its timing covers only handing the
                // message to the publisher. Delivery is not included.
                if(tempAttributeList != null){
                                        Map<String, String> rmdMap = PMTUtilsForGCPPubSub.getMonitoringResponseMap("get", "Success");
                                        rmdMap.put("topic", topicId);
                                        PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.publish, tempAttributeList, rmdMap);
                                    }
            // Publisher.publish returns at once with a future of the server-assigned message id,
            // since the publisher batches messages before sending. Wrapping it in the runtime
            // Future lets script code wait for that id.
            return new Future(publisher.publish(message));
            }
        }
        // Reached for a null map or a null publisher. Both are recorded as success and yield null
        // instead of an exception.
        PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.publish,tempAttributeList, PMTUtilsForGCPPubSub.getMonitoringResponseMap("get","Success"));
        return null;
    }

    /**
     * Sends all outstanding messages of the topic's publisher.
     *
     * @param topicId       The topic id to which messages need to be sent.
     * @return Struct       The Struct object is used to indicate the status.
     */
    @Override
    public Struct publishAllOutstanding(String topicId) {
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.publishAllOutstanding,tagAttributeList);
        Struct response = new Struct();
        try {
            if (Objects.nonNull(pubsubConfig)) {
                PublisherSettingsRequest publisherSettings = pubsubConfig.getPublisherSettings();
                // Uses the same short id and settings as publish, so it acts on the same publisher
                // that earlier publish calls queued messages on.
                Publisher publisher = clientManager.getPublisher(topicId, publisherSettings);

                if (publisher != null) {
                    // Sends every message the publisher is holding for batching without waiting
                    // for the batch thresholds. This is useful before reading futures whose batch
                    // would otherwise still be open.
                    publisher.publishAllOutstanding();
                }
            }

            // Reported as success even when the config was null or no publisher was found and
            // nothing was sent.
            response.put("STATUS", "Success");
        } catch (Exception e) {
            response.put("STATUS", "Failure");
            throw new PubSubException(e.getMessage(), e);
        }finally {
            if(tempAttributeList != null){
                Map<String, String> rmdMap = PMTUtilsForGCPPubSub.getMonitoringResponseMap("get",(String) response.get("STATUS"));
                rmdMap.put("topic", topicId);
                PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.publishAllOutstanding,tempAttributeList, rmdMap);
            }
        }
        return response;
    }

    /**
     * Resumes publishing for ordering key.
     *
     * @param topicId        The topic Id for which publishing of message with specified ordering key has to resumed.
     * @param orderingKey    The ordering key to be used for publishing.
     * @return Struct        The Struct object is used to indicate the status.
     */
    @Override
    public Struct resumePublish(String topicId, String orderingKey) {
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.resumePublish,tagAttributeList);
        Struct response = new Struct();

        // The key check happens before the try, so the exception goes straight to the caller,
        // after monitoring has been closed with "Failure".
        if (PubSubServiceUtils.isNullOrEmpty(orderingKey)) {
            PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.resumePublish,tempAttributeList, PMTUtilsForGCPPubSub.getMonitoringResponseMap("get","Failure"));
            throw new PubSubException(RB.getString(PubSubClientImpl.class, "MESSAGE_ORDERING_KEY_NULL_EMPTY"));
        }

        try {
            if (Objects.nonNull(pubsubConfig)) {
                PublisherSettingsRequest publisherSettings = pubsubConfig.getPublisherSettings();
                Publisher publisher = clientManager.getPublisher(topicId, publisherSettings);

                if (publisher != null) {
                    // After a publish with an ordering key fails, the Java publisher rejects
                    // further messages carrying that key. Calling resumePublish for the key lets
                    // them be published again.
                    publisher.resumePublish(orderingKey);
                }
            }

            response.put("STATUS", "Success");
        } catch (Exception e) {
            response.put("STATUS", "Failure");
            throw new PubSubException(e.getMessage(), e);
        }finally {
            if(tempAttributeList != null){
                Map<String, String> rmdMap = PMTUtilsForGCPPubSub.getMonitoringResponseMap("post",(String) response.get("STATUS"));
                rmdMap.put("topic", topicId);
                PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.resumePublish,tempAttributeList, rmdMap);
            }
        }
        return response;
    }

    /**
     * Creates a new subscription to a topic provided a subscriptionMetadata.
     *
     * @param subscriptionMetadata Object representing subscription metadata (subscription Id, topic Id).
     * @return PubSubSubscription  Returns object of PubSubSubscription.
     */
    @Override
    public PubSubSubscription subscribe(Map subscriptionMetadata) {
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.subscribe,tagAttributeList);
        String status = "Success";
        if(subscriptionMetadata != null) {
            SubscriptionMetadataRequest request = new SubscriptionMetadataRequest();
            filler.fillObject(request, subscriptionMetadata, SubscriptionMetadataRequestConsumer.INSTANCE.getConsumerMap());
            // Topic and subscription ids are both converted. The short subscription id is kept for
            // the duplicate error and the monitoring map.
            String topicName = nameTransformer.getTopicName(request.getTopicId());
            String subscriptionId = request.getSubscriptionId();
            String subscriptionName = nameTransformer.getSubscriptionName(subscriptionId);
            // Subscriptions use a SubscriptionAdminClient built from clientManager's settings and
            // closed at the end of the call.
            SubscriptionAdminSettings subscriptionAdminSettings = clientManager.getSubscriptionAdminSettings();
            try (SubscriptionAdminClient subscriptionAdminClient = SubscriptionAdminClient.create(subscriptionAdminSettings)) {
                // The private createSubscription assembles the complete Subscription, including
                // delivery mode and policies. Its validation errors are PubSubExceptions that the
                // catch(Exception) branch below rewraps with the same message.
                Subscription createSubscription = createSubscription(subscriptionName, topicName, request);
                Subscription subscription = subscriptionAdminClient.createSubscription(createSubscription);
                // Unlike the topic and snapshot wrappers, the subscription wrapper also receives
                // clientManager, so it can build stubs from the same settings.
                return new PubSubSubscriptionImpl(this, clientManager, subscription);
            } catch (AlreadyExistsException aee) {
                status = "Failure";
                throw new PubSubException(RB.getString(PubSubClientImpl.class, "SUBSCRIPTION_ALREADY_EXISTS", subscriptionId), aee);
            } catch (IOException e) {
                status = "Failure";
                throw new PubSubException(e.getMessage(), e);
            } catch (Exception e) {
                status = "Failure";
                throw new PubSubException(e.getMessage(), e);
            }finally {
                if(tempAttributeList != null){
                    Map<String, String> rmdMap = PMTUtilsForGCPPubSub.getMonitoringResponseMap("post",status);
                    // The topic id is read from the request again here. Both it and the short
                    // subscription id go into the monitoring map.
                    rmdMap.put("topic", request.getTopicId());
                    rmdMap.put("subscription", subscriptionId);
                    PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.subscribe,tempAttributeList, rmdMap);
                }
            }
        }
        PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.subscribe,tempAttributeList, PMTUtilsForGCPPubSub.getMonitoringResponseMap("post","Failure"));
        throw new PubSubException(RB.getString(PubSubClientImpl.class, "SUBSCRIPTION_METADATA_MAP_NOT_PROVIDED"));
    }

    /**
     * Updates a subscription provided a updateSubscriptionMetadata.
     *
     * @param subscriptionMetadata Object representing subscription to be updated.
     * @return PubSubSubscription    Returns object of PubSubSubscription.
     */
    @Override
    public PubSubSubscription updateSubscription(Map subscriptionMetadata) {
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.updateSubscription,tagAttributeList);
        String status = "Success";
        // Stays null when the map is null. The caller then gets null back instead of an exception,
        // which differs from subscribe.
        PubSubSubscription pubSubSubscription = null;
        if (Objects.nonNull(subscriptionMetadata)) {
            SubscriptionMetadataRequest request = new SubscriptionMetadataRequest();
            filler.fillObject(request, subscriptionMetadata, SubscriptionMetadataRequestConsumer.INSTANCE.getConsumerMap());
            String subscriptionId = request.getSubscriptionId();
            SubscriptionAdminSettings subscriptionAdminSettings = clientManager.getSubscriptionAdminSettings();

            try (SubscriptionAdminClient subscriptionAdminClient = SubscriptionAdminClient.create(subscriptionAdminSettings)) {
                // The private overload builds the partial Subscription and its field mask. Its
                // PubSubExceptions for fields that cannot change are caught below and rewrapped.
                UpdateSubscriptionRequest updateSubscriptionRequest = updateSubscription(subscriptionId, request);
                Subscription subscription = subscriptionAdminClient.updateSubscription(updateSubscriptionRequest);
                pubSubSubscription = new PubSubSubscriptionImpl(this, clientManager, subscription);
            } catch (NotFoundException nfe) {
                validateIfProjectIDExists(nfe);
                status = "Failure";
                throw new PubSubException(RB.getString(PubSubClientImpl.class, "SUBSCRIPTION_NOT_FOUND", subscriptionId), nfe);
            } catch (IOException e) {
                status = "Failure";
                throw new PubSubException(e.getMessage(), e);
            } catch (Exception e) {
                status = "Failure";
                throw new PubSubException(e.getMessage(), e);
            }finally {
                if(tempAttributeList != null){
                    Map<String, String> rmdMap = PMTUtilsForGCPPubSub.getMonitoringResponseMap("put",status);
                    rmdMap.put("subscription", subscriptionId);
                    PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.updateSubscription,tempAttributeList, rmdMap);
                }
            }
        }
        else{
            // A null map is recorded as a successful "put" and the method returns null without
            // contacting the server.
            PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.updateSubscription,tempAttributeList, PMTUtilsForGCPPubSub.getMonitoringResponseMap("put","Success"));
        }
        return pubSubSubscription;
    }

    /**
     * Fetches details of a subscription provided the subscription id.
     *
     * @param subscriptionId The subscription id to be specified.
     * @return PubSubSubscription Returns object of PubSubSubscription.
     */
    @Override
    public PubSubSubscription getSubscription(String subscriptionId) {
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.getSubscription,tagAttributeList);
        String status = "Success";
        // Converted before the client opens. The short id is used for the not-found message and
        // monitoring.
        String subscriptionName = nameTransformer.getSubscriptionName(subscriptionId);
        SubscriptionAdminSettings subscriptionAdminSettings = clientManager.getSubscriptionAdminSettings();
        try (SubscriptionAdminClient subscriptionAdminClient = SubscriptionAdminClient.create(subscriptionAdminSettings)) {
            GetSubscriptionRequest getSubscriptionRequest = GetSubscriptionRequest.newBuilder()
                    .setSubscription(subscriptionName)
                    .build();
            // Reads the subscription's current configuration. The result is wrapped with
            // clientManager so the caller can work with the subscription directly.
            Subscription subscription = subscriptionAdminClient.getSubscription(getSubscriptionRequest);
            return new PubSubSubscriptionImpl(this, clientManager, subscription);
        } catch (NotFoundException nfe) {
            validateIfProjectIDExists(nfe);
            status = "Failure";
            throw new PubSubException(RB.getString(PubSubClientImpl.class, "SUBSCRIPTION_NOT_FOUND", subscriptionId), nfe);
        } catch (IOException e) {
            status = "Failure";
            throw new PubSubException(e.getMessage(), e);
        } catch (Exception e) {
            status = "Failure";
            throw new PubSubException(e.getMessage(), e);
        }finally {
            if(tempAttributeList != null){
                Map<String, String> rmdMap = PMTUtilsForGCPPubSub.getMonitoringResponseMap("get",status);
                rmdMap.put("subscription", subscriptionId);
                PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.getSubscription,tempAttributeList, rmdMap);
            }
        }
    }

    /**
     * Lists all the subscriptions in a project.
     *
     * @return Struct Returns Struct object containing list of subscriptions.
     */
    @Override
    public Struct listProjectSubscriptions() {
        // Delegates with null, giving the first page at the server's default size.
        return listProjectSubscriptions(null);
    }

    /**
     * Fetches list of subscriptions by providing listMetadata.
     *
     * @param listMetadata   List of metadata such as page size, next page token.
     * @return Struct Returns Struct object containing list of subscriptions.
     */
    @Override
    public Struct listProjectSubscriptions(Map listMetadata) {
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.listProjectSubscriptions,tagAttributeList);
        Struct response = new Struct();
        SubscriptionAdminSettings subscriptionAdminSettings = clientManager.getSubscriptionAdminSettings();
        try (SubscriptionAdminClient subscriptionAdminClient = SubscriptionAdminClient.create(subscriptionAdminSettings)) {
            // Lists subscriptions of the whole project, regardless of topic.
            ListSubscriptionsRequest.Builder listSubscriptionsRequestBuilder = ListSubscriptionsRequest.newBuilder().setProject(nameTransformer.getProjectName());

            if (Objects.nonNull(listMetadata)) {
                PaginatedMetadataRequest request = new PaginatedMetadataRequest();
                filler.fillObject(request, listMetadata, PaginatedMetadataRequestConsumer.INSTANCE.getConsumerMap());

                if (request.getPageSize() != null) {
                    listSubscriptionsRequestBuilder = listSubscriptionsRequestBuilder.setPageSize(request.getPageSize());
                }

                // Objects.nonNull works the same as the != null checks used by the other list
                // methods.
                if (Objects.nonNull(request.getNextPageToken())) {
                    listSubscriptionsRequestBuilder = listSubscriptionsRequestBuilder.setPageToken(request.getNextPageToken());
                }
            }

            ListSubscriptionsRequest listSubscriptionsRequest = listSubscriptionsRequestBuilder.build();

            // Only the current page is read, as in listTopics. Each Subscription is wrapped with
            // clientManager.
            SubscriptionAdminClient.ListSubscriptionsPagedResponse listSubscriptionsPagedResponse = subscriptionAdminClient.listSubscriptions(listSubscriptionsRequest);
            SubscriptionAdminClient.ListSubscriptionsPage page = listSubscriptionsPagedResponse.getPage();
            List<Subscription> subscriptions = Lists.newArrayList(page.getValues());
            List<PubSubSubscription> pubsubSubscriptions = new ArrayList<>();

            for (Subscription subscription : subscriptions) {
                PubSubSubscription pubsubSubscription = new PubSubSubscriptionImpl(this, clientManager, subscription);
                pubsubSubscriptions.add(pubsubSubscription);
            }

            response.put("STATUS", "Success");
            response.put("subscriptions", pubsubSubscriptions);

            // "nextPageToken" is set only when more results remain. Passing it back in
            // listMetadata fetches the next page.
            if(!PubSubServiceUtils.isNullOrEmpty(listSubscriptionsPagedResponse.getNextPageToken())) {
                response.put("nextPageToken", listSubscriptionsPagedResponse.getNextPageToken());
            }
        } catch (IOException e) {
            response.put("STATUS", "Failure");
            throw new PubSubException(e.getMessage(), e);
        } catch (Exception e) {
            response.put("STATUS", "Failure");
            throw new PubSubException(e.getMessage(), e);
        }finally {
            PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.listProjectSubscriptions,tempAttributeList, PMTUtilsForGCPPubSub.getMonitoringResponseMap("get",(String) response.get("STATUS")));
        }
        return response;
    }

    /**
     * Fetches list of subscriptions to a topic.
     *
     * @param topicId The topic id for which we want the list of subscriptions.
     * @return Struct Returns Struct object containing list of subscriptions to the topic.
     */
    @Override
    public Struct listTopicSubscriptions(String topicId) {
        // Delegates with null metadata, so only the first page is returned.
        return listTopicSubscriptions(topicId, null);
    }

    /**
     * Fetches list of subscriptions for a topic by providing listMetadata.
     *
     * @param topicId The topic id for which we want the list of subscriptions.
     * @param listMetadata   List of metadata such as page size, next page token.
     * @return Struct Returns Struct object containing list of subscriptions.
     */
    @Override
    public Struct listTopicSubscriptions(String topicId, Map listMetadata) {
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.listTopicSubscriptions,tagAttributeList);
        String topicName = nameTransformer.getTopicName(topicId);
        Struct response = new Struct();
        TopicAdminSettings topicAdminSettings = clientManager.getTopicAdminSettings();
        try (TopicAdminClient topicAdminClient = TopicAdminClient.create(topicAdminSettings)) {
            // The topic's full name is the parent, so only subscriptions attached to that topic
            // are listed.
            ListTopicSubscriptionsRequest.Builder listTopicSubscriptionsRequestBuilder = ListTopicSubscriptionsRequest.newBuilder().setTopic(topicName);

            if (Objects.nonNull(listMetadata)) {
                PaginatedMetadataRequest request = new PaginatedMetadataRequest();
                filler.fillObject(request, listMetadata, PaginatedMetadataRequestConsumer.INSTANCE.getConsumerMap());

                if (request.getPageSize() != null) {
                    listTopicSubscriptionsRequestBuilder = listTopicSubscriptionsRequestBuilder.setPageSize(request.getPageSize());
                }

                if (Objects.nonNull(request.getNextPageToken())) {
                    listTopicSubscriptionsRequestBuilder = listTopicSubscriptionsRequestBuilder.setPageToken(request.getNextPageToken());
                }
            }

            ListTopicSubscriptionsRequest listTopicSubscriptionsRequest = listTopicSubscriptionsRequestBuilder.build();

            TopicAdminClient.ListTopicSubscriptionsPagedResponse listTopicSubscriptionsPagedResponse = topicAdminClient.listTopicSubscriptions(listTopicSubscriptionsRequest);
            TopicAdminClient.ListTopicSubscriptionsPage page = listTopicSubscriptionsPagedResponse.getPage();
            // The page values here are subscription name strings rather than Subscription
            // messages. getResourceIdList turns them into the strings placed under
            // "subscriptions", so this list holds plain strings, not wrapper objects.
            List<String> subscriptions = PubSubServiceUtils.getResourceIdList(page.getValues());

            response.put("STATUS", "Success");
            response.put("subscriptions", subscriptions);

            if(!PubSubServiceUtils.isNullOrEmpty(listTopicSubscriptionsPagedResponse.getNextPageToken())) {
                response.put("nextPageToken", listTopicSubscriptionsPagedResponse.getNextPageToken());
            }
        } catch (IOException e) {
            response.put("STATUS", "Failure");
            throw new PubSubException(e.getMessage(), e);
        } catch (Exception e) {
            response.put("STATUS", "Failure");
            throw new PubSubException(e.getMessage(), e);
        }finally {
            if(tempAttributeList != null){
                Map<String, String> rmdMap = PMTUtilsForGCPPubSub.getMonitoringResponseMap("get",(String) response.get("STATUS"));
                rmdMap.put("topic", topicId);
                PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.listTopicSubscriptions, tempAttributeList, rmdMap);
            }
        }
        return response;
    }

    /**
     * Detach a subscription from its topic. All messages retained in the subscription are dropped.
     * Subsequent PULL and StreamingPull requests will return FAILED_PRECONDITION. If the subscription
     * is a push subscription, pushes to the endpoint will stop.
     *
     * @param subscriptionId The subscription id to be specified.
     * @return Struct Returns Struct object to indicate status of detach subscription operation.
     */
    @Override
    public Struct detachSubscription(String subscriptionId) {
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.detachSubscription,tagAttributeList);
        String subscriptionName = nameTransformer.getSubscriptionName(subscriptionId);
        Struct response = new Struct();
        // Detach is served by the topic admin client, because the API places it on the publisher
        // side.
        TopicAdminSettings topicAdminSettings = clientManager.getTopicAdminSettings();
        try (TopicAdminClient topicAdminClient = TopicAdminClient.create(topicAdminSettings)) {
            DetachSubscriptionRequest detachSubscriptionRequest = DetachSubscriptionRequest.newBuilder()
                    .setSubscription(subscriptionName)
                    .build();
            // The subscription itself is kept but separated from its topic. The call returns
            // nothing, so success is only reported in STATUS.
            topicAdminClient.detachSubscription(detachSubscriptionRequest);
            response.put("STATUS", "Success");
        } catch (NotFoundException nfe) {
            validateIfProjectIDExists(nfe);
            response.put("STATUS", "Failure");
            throw new PubSubException(RB.getString(PubSubClientImpl.class, "SUBSCRIPTION_NOT_FOUND", subscriptionId), nfe);
        } catch (IOException e) {
            response.put("STATUS", "Failure");
            throw new PubSubException(e.getMessage(), e);
        } catch (Exception e) {
            response.put("STATUS", "Failure");
            throw new PubSubException(e.getMessage(), e);
        }finally {
            if(tempAttributeList != null){
                Map<String, String> rmdMap = PMTUtilsForGCPPubSub.getMonitoringResponseMap("get",(String) response.get("STATUS"));
                rmdMap.put("subscription", subscriptionId);
                PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.detachSubscription,tempAttributeList, rmdMap);
            }
        }
        return response;
    }

    /**
     * Deletes a subscription.
     *
     * @param subscriptionId The subscription id to be specified.
     * @return Struct Returns Struct object to indicate status of subscription deletion.
     */
    @Override
    public Struct deleteSubscription(String subscriptionId) {
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.deleteSubscription,tagAttributeList);
        // Built before the client opens. The short id is reused for the subscriber cleanup and the
        // error and monitoring entries.
        String subscriptionName = nameTransformer.getSubscriptionName(subscriptionId);
        Struct response = new Struct();
        SubscriptionAdminSettings subscriptionAdminSettings = clientManager.getSubscriptionAdminSettings();
        try (SubscriptionAdminClient subscriptionAdminClient = SubscriptionAdminClient.create(subscriptionAdminSettings)) {
            DeleteSubscriptionRequest deleteSubscriptionRequest = DeleteSubscriptionRequest.newBuilder()
                    .setSubscription(subscriptionName)
                    .build();
            // The server delete must succeed first. A failure leaves the subscriber held for this
            // id untouched.
            subscriptionAdminClient.deleteSubscription(deleteSubscriptionRequest);

            // Drops the subscriber clientManager holds under the short id, so later use of the
            // same id does not reuse one tied to the deleted subscription.
            clientManager.deleteSubscriber(subscriptionId);
            response.put("STATUS", "Success");
        } catch (NotFoundException nfe) {
            validateIfProjectIDExists(nfe);
            response.put("STATUS", "Failure");
            throw new PubSubException(RB.getString(PubSubClientImpl.class, "SUBSCRIPTION_NOT_FOUND", subscriptionId), nfe);
        } catch (IOException e) {
            response.put("STATUS", "Failure");
            throw new PubSubException(e.getMessage(), e);
        } catch (Exception e) {
            response.put("STATUS", "Failure");
            throw new PubSubException(e.getMessage(), e);
        }finally {
            if(tempAttributeList != null){
                Map<String, String> rmdMap = PMTUtilsForGCPPubSub.getMonitoringResponseMap("delete",(String) response.get("STATUS"));
                rmdMap.put("subscription", subscriptionId);
                PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.deleteSubscription,tempAttributeList, rmdMap);
            }
        }
        return response;
    }

    /**
     * Pulls the messages from the server.
     *
     * @param pullMessageMetadata Map representing metadata to pull messages from the topic to which we have subscribed.
     * @return Struct Returns Struct object containing list of messages.
     */
    @Override
    public Struct pullMessages(Map pullMessageMetadata) {
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.pullMessages,tagAttributeList);
        Struct response = new Struct();
        if (pullMessageMetadata != null) {
            MessagePullRequest request = new MessagePullRequest();
            filler.fillObject(request, pullMessageMetadata, MessagePullRequestConsumer.INSTANCE.getConsumerMap());
            // Everything up to the built PullRequest happens outside the try. A failure while
            // filling or converting therefore reaches the caller unwrapped.
            String subscriptionName = nameTransformer.getSubscriptionName(request.getSubscriptionId());
            PullRequest.Builder pullRequestBuilder = PullRequest.newBuilder().setSubscription(subscriptionName);

            // Both fields are applied only when given and are unboxed into primitives for the
            // protobuf setters. When absent, the fields are left unset.
            if (request.isReturnImmediately() != null) {
                boolean returnImmediately = request.isReturnImmediately();
                pullRequestBuilder = pullRequestBuilder.setReturnImmediately(returnImmediately);
            }

            if (request.getMaxMessages() != null) {
                int maxMessages = request.getMaxMessages();
                pullRequestBuilder = pullRequestBuilder.setMaxMessages(maxMessages);
            }

            PullRequest pullRequest = pullRequestBuilder.build();
            try {
                // A new gRPC subscriber stub is created for each call and closed by
                // try-with-resources. This is a single unary pull, not a streaming subscriber.
                SubscriberStubSettings subscriberStubSettings = clientManager.getSubscriberStubSettings();
                try ( SubscriberStub subscriber = GrpcSubscriberStub.create(subscriberStubSettings)) {

                    List<Struct> receivedMessages = new ArrayList<>();
                    // A synchronous pull. The messages returned are leased to the caller until
                    // their ack deadline passes, so they must be acknowledged through
                    // acknowledgeMessages with their ack ids or they become deliverable again.
                    PullResponse pullResponse = subscriber.pullCallable().call(pullRequest);
                    List<ReceivedMessage> receivedMessagesList = pullResponse.getReceivedMessagesList();

                    // An empty pull returns early with STATUS "Success" and an empty list. The
                    // finally block still runs and records success.
                    if(receivedMessagesList.isEmpty())
                    {
                        response.put("STATUS", "Success");
                        response.put("messages", receivedMessages);
                        return response;
                    }

                    for (ReceivedMessage message : receivedMessagesList) {
                        // Each message is wrapped and converted into a Struct, keeping the order
                        // the server returned.
                        ReceivedPubSubMessage receivedMessage = new ReceivedPubSubMessage(message);
                        receivedMessages.add(PubSubServiceUtils.deserialize(receivedMessage));
                    }

                    response.put("STATUS", "Success");
                    response.put("messages", receivedMessages);
                }
            } catch (IOException e) {
                response.put("STATUS", "Failure");
                throw new PubSubException(e.getMessage(), e);
            } catch (Exception e) {
                response.put("STATUS", "Failure");
                throw new PubSubException(e.getMessage(), e);
            }finally {
                if(tempAttributeList != null){
                    Map<String, String> rmdMap = PMTUtilsForGCPPubSub.getMonitoringResponseMap("get",(String) response.get("STATUS"));
                    // The short subscription id is read from the request. It is recorded even when
                    // the pull failed.
                    rmdMap.put("subscription", request.getSubscriptionId());
                    PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.pullMessages,tempAttributeList, rmdMap);
                }
            }
        }
        else{
            // A null map is recorded as success and returns an empty Struct with no STATUS key.
            PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.pullMessages,tempAttributeList, PMTUtilsForGCPPubSub.getMonitoringResponseMap("get","Success"));
        }
        return response;
    }

    /**
     * Acknowledge the received messages.
     *
     * @param acknowledgeMetadata  Map representing metadata to acknowledge the messages.
     * @return Struct Returns Struct object containing status.
     */
    @Override
    public Struct acknowledgeMessages(Map acknowledgeMetadata) {
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.acknowledgeMessages,tagAttributeList);
        Struct response = new Struct();
        if (acknowledgeMetadata != null) {
            MessageAcknowledgeRequest request = new MessageAcknowledgeRequest();
            filler.fillObject(request, acknowledgeMetadata, MessageAcknowledgeRequestConsumer.INSTANCE.getConsumerMap());
            // As in pullMessages, the request is assembled outside the try and only the network
            // call is wrapped.
            String subscriptionName = nameTransformer.getSubscriptionName(request.getSubscriptionId());
            AcknowledgeRequest.Builder acknowledgeRequestBuilder = AcknowledgeRequest.newBuilder()
                    .setSubscription(subscriptionName);

            // Ack ids are the ones from an earlier pull on the same subscription. Without them the
            // request carries no ids.
            if (request.getAckIds() != null) {
                acknowledgeRequestBuilder = acknowledgeRequestBuilder.addAllAckIds(request.getAckIds());
            }

            AcknowledgeRequest acknowledgeRequest = acknowledgeRequestBuilder.build();

            try {
                SubscriberStubSettings subscriberStubSettings = clientManager.getSubscriberStubSettings();
                try ( SubscriberStub subscriber = GrpcSubscriberStub.create(subscriberStubSettings)) {
                    // Acknowledged messages are released from their lease and are no longer
                    // redelivered. The call returns nothing, so success is reported only through
                    // STATUS.
                    subscriber.acknowledgeCallable().call(acknowledgeRequest);

                    response.put("STATUS", "Success");
                }
            } catch (IOException e) {
                response.put("STATUS", "Failure");
                throw new PubSubException(e.getMessage(), e);
            } catch (Exception e) {
                response.put("STATUS", "Failure");
                throw new PubSubException(e.getMessage(), e);
            }finally {
                if(tempAttributeList != null){
                    Map<String, String> rmdMap = PMTUtilsForGCPPubSub.getMonitoringResponseMap("get",(String) response.get("STATUS"));
                    rmdMap.put("subscription", request.getSubscriptionId());
                    PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.acknowledgeMessages,tempAttributeList, rmdMap);
                }
            }
        }
        else{
            // A null map is recorded as success and yields an empty Struct with no STATUS key.
            PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.acknowledgeMessages,tempAttributeList, PMTUtilsForGCPPubSub.getMonitoringResponseMap("get","Success"));
        }
        return response;
    }

    /**
     * Modifies the ack deadline for a specific message.
     * This method is useful to indicate that more time is needed to process a message by the subscriber,
     * or to make the message available for redelivery if the processing was interrupted.
     *
     * @param modifyAckDeadlineMetadata  Map representing metadata to modify ack deadline for specified messages.
     * @return Struct Returns Struct object containing status.
     */
    @Override
    public Struct modifyAckDeadline(Map modifyAckDeadlineMetadata) {
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.modifyAckDeadline,tagAttributeList);
        Struct response = new Struct();
        if (modifyAckDeadlineMetadata != null) {
            ModifyMessageAckDeadlineRequest request = new ModifyMessageAckDeadlineRequest();
            filler.fillObject(request, modifyAckDeadlineMetadata, ModifyMessageAckDeadlineRequestConsumer.INSTANCE.getConsumerMap());
            String subscriptionName = nameTransformer.getSubscriptionName(request.getSubscriptionId());
            ModifyAckDeadlineRequest.Builder modifyAckDeadlineRequestBuilder = ModifyAckDeadlineRequest.newBuilder()
                    .setSubscription(subscriptionName);

            // Ack ids and deadline are both optional. Each is added only when present, and the
            // deadline is applied to every listed ack id alike.
            if (request.getAckIds() != null) {
                modifyAckDeadlineRequestBuilder = modifyAckDeadlineRequestBuilder.addAllAckIds(request.getAckIds());
            }

            // The new deadline counts in seconds from now. For example, 60 extends the lease by a
            // minute, while 0 makes the messages available for redelivery right away.
            if (request.getAckDeadlineSeconds() != null) {
                modifyAckDeadlineRequestBuilder = modifyAckDeadlineRequestBuilder.setAckDeadlineSeconds(request.getAckDeadlineSeconds());
            }

            ModifyAckDeadlineRequest modifyAckDeadlineRequest = modifyAckDeadlineRequestBuilder.build();

            try {
                SubscriberStubSettings subscriberStubSettings = clientManager.getSubscriberStubSettings();
                try ( SubscriberStub subscriber = GrpcSubscriberStub.create(subscriberStubSettings)) {
                    // Uses the same per-call stub pattern as pull and acknowledge. The stub is
                    // closed when the block ends.
                    subscriber.modifyAckDeadlineCallable().call(modifyAckDeadlineRequest);

                    response.put("STATUS", "Success");
                }
            } catch (IOException e) {
                response.put("STATUS", "Failure");
                throw new PubSubException(e.getMessage(), e);
            } catch (Exception e) {
                response.put("STATUS", "Failure");
                throw new PubSubException(e.getMessage(), e);
            }finally {
                if(tempAttributeList != null){
                    // Recorded as "put" with the short subscription id.
                    Map<String, String> rmdMap = PMTUtilsForGCPPubSub.getMonitoringResponseMap("put",(String) response.get("STATUS"));
                    rmdMap.put("subscription", request.getSubscriptionId());
                    PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.modifyAckDeadline,tempAttributeList, rmdMap);
                }
            }
        }
        else{
            PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.modifyAckDeadline,tempAttributeList, PMTUtilsForGCPPubSub.getMonitoringResponseMap("put","Success"));
        }
        return response;
    }

    /**
     * Seek the subscriber to a specified point in time or to a given snapshot. If the seek is performed during
     * an active subscription, then the messages are delivered on a best effort basis.
     *
     * @param seekMessageMetadata  Map representing metadata to seek the subscriber to a specified point in time or to a given snapshot.
     * @return Struct Returns Struct object containing status.
     */
    @Override
    public Struct seekMessages(Map seekMessageMetadata) {
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.seekMessages,tagAttributeList);
        Struct response = new Struct();
        if (seekMessageMetadata != null) {
            MessageSeekRequest request = new MessageSeekRequest();
            filler.fillObject(request, seekMessageMetadata, MessageSeekRequestConsumer.INSTANCE.getConsumerMap());
            String subscriptionName = nameTransformer.getSubscriptionName(request.getSubscriptionId());
            SeekRequest.Builder seekRequestBuilder = SeekRequest.newBuilder()
                    .setSubscription(subscriptionName);

            // Exactly one target is accepted. Giving neither or both is rejected before the try,
            // so these PubSubExceptions reach the caller unwrapped.
            if(request.getSnapshotId() == null && request.getTimestamp() == null){
                throw new PubSubException(RB.getString(PubSubClientImpl.class, "SEEK_MESSAGE_SNAPSHOT_OR_TIMESTAMP_MISSING_VALIDATION_ERROR"));
            }

            if(request.getSnapshotId() != null && request.getTimestamp() != null){
                throw new PubSubException(RB.getString(PubSubClientImpl.class, "SEEK_MESSAGE_SNAPSHOT_OR_TIMESTAMP_VALIDATION_ERROR"));
            }

            if(request.getSnapshotId() != null) {
                // The snapshot id is converted into a full snapshot name under the same project.
                String snapshotName = nameTransformer.getSnapshotName(request.getSnapshotId());
                seekRequestBuilder = seekRequestBuilder.setSnapshot(snapshotName);
            }

            if(request.getTimestamp() != null) {
                // Converts the caller's date-time value into a protobuf Timestamp. Seeking to a
                // time moves the subscription's acknowledgement state to that moment.
                Timestamp timestamp = PubSubServiceUtils.getTimestampFromOleDateTime(request.getTimestamp());
                seekRequestBuilder = seekRequestBuilder.setTime(timestamp);
            }

            SeekRequest seekRequest = seekRequestBuilder.build();

            try {
                SubscriberStubSettings subscriberStubSettings = clientManager.getSubscriberStubSettings();
                try ( SubscriberStub subscriber = GrpcSubscriberStub.create(subscriberStubSettings)) {
                    // Performs the seek through a per-call subscriber stub. The call has no
                    // payload to return beyond success.
                    subscriber.seekCallable().call(seekRequest);

                    response.put("STATUS", "Success");
                }
            } catch (IOException e) {
                response.put("STATUS", "Failure");
                throw new PubSubException(e.getMessage(), e);
            } catch (Exception e) {
                response.put("STATUS", "Failure");
                throw new PubSubException(e.getMessage(), e);
            }finally {
                if(tempAttributeList != null){
                    Map<String, String> rmdMap = PMTUtilsForGCPPubSub.getMonitoringResponseMap("get",(String) response.get("STATUS"));
                    rmdMap.put("subscription", request.getSubscriptionId());
                    // The snapshot id is null when seeking by time, so the "snapshot" entry may
                    // hold null.
                    rmdMap.put("snapshot", request.getSnapshotId());
                    PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.seekMessages,tempAttributeList, rmdMap);
                }
            }
        }
        else{
            PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.seekMessages,tempAttributeList, PMTUtilsForGCPPubSub.getMonitoringResponseMap("get","Success"));
        }
        return response;
    }

    /**
     * Creates a new snapshot for a subscription.
     *
     * @param snapshotMetadata Object representing snapshot to be created.
     * @return PubSubSnapshot    Returns object of PubSubSnapshot.
     */
    @Override
    public PubSubSnapshot createSnapshot(Map snapshotMetadata) {
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.createSnapshot,tagAttributeList);
        String status = "Success";
        if(snapshotMetadata != null) {
            SnapshotMetadataRequest request = new SnapshotMetadataRequest();
            filler.fillObject(request, snapshotMetadata, SnapshotMetadataRequestConsumer.INSTANCE.getConsumerMap());
            // Both names are computed even when an id is missing. The builder below only uses each
            // name when its id was given.
            String subscriptionName = nameTransformer.getSubscriptionName(request.getSubscriptionId());
            String snapshotId = request.getSnapshotId();
            String snapshotName = nameTransformer.getSnapshotName(snapshotId);
            SubscriptionAdminSettings subscriptionAdminSettings = clientManager.getSubscriptionAdminSettings();
            try (SubscriptionAdminClient subscriptionAdminClient = SubscriptionAdminClient.create(subscriptionAdminSettings)) {
                CreateSnapshotRequest.Builder createSnapshotRequestBuilder = CreateSnapshotRequest.newBuilder();

                // Name and subscription are set only when present. A request missing them is sent
                // as it is and left to the server to reject.
                if (request.getSnapshotId() != null) {
                    createSnapshotRequestBuilder = createSnapshotRequestBuilder.setName(snapshotName);
                }

                if (request.getSubscriptionId() != null) {
                    createSnapshotRequestBuilder = createSnapshotRequestBuilder.setSubscription(subscriptionName);
                }

                if (request.getLabels() != null) {
                    createSnapshotRequestBuilder = createSnapshotRequestBuilder.putAllLabels(request.getLabels());
                }

                CreateSnapshotRequest createSnapshotRequest = createSnapshotRequestBuilder.build();
                // Creates the snapshot from the subscription's current acknowledgement state. The
                // stored Snapshot is wrapped and returned.
                Snapshot snapshot = subscriptionAdminClient.createSnapshot(createSnapshotRequest);
                PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.createSnapshot,tempAttributeList, PMTUtilsForGCPPubSub.getMonitoringResponseMap("post","Success"));
                return new PubSubSnapshotImpl(this, snapshot);
            } catch (AlreadyExistsException aee) {
                status = "Failure";
                // A duplicate snapshot id gets SNAPSHOT_ALREADY_EXISTS naming the short id.
                throw new PubSubException(RB.getString(PubSubClientImpl.class, "SNAPSHOT_ALREADY_EXISTS", snapshotId), aee);
            } catch (IOException e) {
                status = "Failure";
                throw new PubSubException(e.getMessage(), e);
            } catch (Exception e) {
                status = "Failure";
                throw new PubSubException(e.getMessage(), e);
            }finally {
                if(tempAttributeList != null){
                    Map<String, String> rmdMap = PMTUtilsForGCPPubSub.getMonitoringResponseMap("post",status);
                    // Records both the short subscription and snapshot ids from the filled
                    // request.
                    rmdMap.put("subscription", request.getSubscriptionId());
                    rmdMap.put("snapshot", request.getSnapshotId());
                    PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.createSnapshot,tempAttributeList, rmdMap);
                }
            }
        }
        PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.createSnapshot,tempAttributeList, PMTUtilsForGCPPubSub.getMonitoringResponseMap("post","Failure"));
        throw new PubSubException(RB.getString(PubSubClientImpl.class, "SNAPSHOT_METADATA_MAP_NOT_PROVIDED"));
    }

    /**
     * Fetches details of a snapshot provided the snapshot id.
     *
     * @param snapshotId The snapshot id to be specified.
     * @return PubSubSnapshot Returns object of PubSubSnapshot.
     */
    @Override
    public PubSubSnapshot getSnapshot(String snapshotId) {
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.getSnapshot,tagAttributeList);
        String status = "Success";
        PubSubSnapshot pubsubSnapshot = null;
        // Converted before the client opens. The short id is kept for messages and monitoring.
        String snapshotName = nameTransformer.getSnapshotName(snapshotId);
        SubscriptionAdminSettings subscriptionAdminSettings = clientManager.getSubscriptionAdminSettings();
        try (SubscriptionAdminClient subscriptionAdminClient = SubscriptionAdminClient.create(subscriptionAdminSettings)) {
            GetSnapshotRequest getSnapshotRequest = GetSnapshotRequest.newBuilder().setSnapshot(snapshotName).build();
            Snapshot snapshot = subscriptionAdminClient.getSnapshot(getSnapshotRequest);
            pubsubSnapshot = new PubSubSnapshotImpl(this, snapshot);
            PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.getSnapshot,tempAttributeList,PMTUtilsForGCPPubSub.getMonitoringResponseMap("get","Success"));
            return pubsubSnapshot;
        }
        catch (NotFoundException nfe) {
            status = "Failure";
            throw new PubSubException(RB.getString(PubSubClientImpl.class, "SNAPSHOT_NOT_FOUND", snapshotId), nfe);
        } catch (IOException e) {
            status = "Failure";
            throw new PubSubException(e.getMessage(), e);
        } catch (Exception e) {
            status = "Failure";
            throw new PubSubException(e.getMessage(), e);
        }finally {
            if(tempAttributeList != null){
                Map<String, String> rmdMap = PMTUtilsForGCPPubSub.getMonitoringResponseMap("get",status);
                rmdMap.put("snapshot", snapshotId);
                PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.getSnapshot, tempAttributeList, rmdMap);
            }
        }
    }

    /**
     * Updates a snapshot provided a snapshotUpdateMetadata.
     *
     * @param snapshotMetadata Object representing snapshot to be updated.
     * @return PubSubSnapshot    Returns object of PubSubSnapshot which has been updated.
     */
    @Override
    public PubSubSnapshot updateSnapshot(Map snapshotMetadata) {
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.updateSnapshot,tagAttributeList);
        String status = "Success";
        if (snapshotMetadata != null) {
            SnapshotUpdateMetadataRequest request = new SnapshotUpdateMetadataRequest();
            filler.fillObject(request, snapshotMetadata, SnapshotUpdateMetadataRequestConsumer.INSTANCE.getConsumerMap());
            String snapshotId = request.getSnapshotId();
            String snapshotName = nameTransformer.getSnapshotName(snapshotId);
            SubscriptionAdminSettings subscriptionAdminSettings = clientManager.getSubscriptionAdminSettings();
            try (SubscriptionAdminClient subscriptionAdminClient = SubscriptionAdminClient.create(subscriptionAdminSettings)) {

                // The Snapshot carries only its name and the labels. Labels are the one snapshot
                // field this method changes.
                Snapshot.Builder snapshotBuilder = Snapshot.newBuilder().setName(snapshotName);
                List<String> fieldMasks = new ArrayList<>();

                // The mask holds "labels" when labels were given and is empty otherwise.
                if (request.getLabels() != null) {
                    snapshotBuilder = snapshotBuilder.putAllLabels(request.getLabels());
                    fieldMasks.add("labels");
                }

                Snapshot snapshot = snapshotBuilder.build();

                UpdateSnapshotRequest updateSnapshotRequest = UpdateSnapshotRequest.newBuilder()
                        .setSnapshot(snapshot)
                        .setUpdateMask(FieldMask.newBuilder().addAllPaths(fieldMasks))
                        .build();
                // Returns the snapshot as the server stored it after the update, wrapped with this
                // client.
                Snapshot updatedSnapshot = subscriptionAdminClient.updateSnapshot(updateSnapshotRequest);
                return new PubSubSnapshotImpl(this, updatedSnapshot);
            }
            catch (NotFoundException nfe) {
                status = "Failure";
                throw new PubSubException(RB.getString(PubSubClientImpl.class, "SNAPSHOT_NOT_FOUND", snapshotId), nfe);
            } catch (IOException e) {
                status = "Failure";
                throw new PubSubException(e.getMessage(), e);
            } catch (Exception e) {
                status = "Failure";
                throw new PubSubException(e.getMessage(), e);
            }finally {
                if(tempAttributeList != null){
                    Map<String, String> rmdMap = PMTUtilsForGCPPubSub.getMonitoringResponseMap("put",status);
                    rmdMap.put("snapshot", snapshotId);
                    PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.updateSnapshot,tempAttributeList, rmdMap);
                }
            }
        }
        PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.updateSnapshot,tempAttributeList,PMTUtilsForGCPPubSub.getMonitoringResponseMap("put","Failure"));
        throw new PubSubException(RB.getString(PubSubClientImpl.class, "SNAPSHOT_METADATA_MAP_NOT_PROVIDED"));
    }

    /**
     * Lists all the snapshots in a project.
     *
     * @return Struct Returns Struct object containing list of snapshots.
     */
    @Override
    public Struct listProjectSnapshots() {
        // Delegates with null, returning the first page at the server's default size.
        return listProjectSnapshots(null);
    }

    /**
     * Fetches list of snapshots by providing listMetadata.
     *
     * @param listMetadata   List of metadata such as page size, next page token.
     * @return Struct Returns Struct object containing list of snapshots.
     */
    @Override
    public Struct listProjectSnapshots(Map listMetadata) {
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.listProjectSnapshots,tagAttributeList);
        Struct response = new Struct();
        SubscriptionAdminSettings subscriptionAdminSettings = clientManager.getSubscriptionAdminSettings();
        try (SubscriptionAdminClient subscriptionAdminClient = SubscriptionAdminClient.create(subscriptionAdminSettings)) {
            // Lists snapshots across the whole project.
            ListSnapshotsRequest.Builder listSnapshotsRequestBuilder = ListSnapshotsRequest.newBuilder().setProject(nameTransformer.getProjectName());

            if (Objects.nonNull(listMetadata)) {
                PaginatedMetadataRequest request = new PaginatedMetadataRequest();
                filler.fillObject(request, listMetadata, PaginatedMetadataRequestConsumer.INSTANCE.getConsumerMap());

                if (request.getPageSize() != null) {
                    listSnapshotsRequestBuilder = listSnapshotsRequestBuilder.setPageSize(request.getPageSize());
                }

                if (request.getNextPageToken() != null) {
                    listSnapshotsRequestBuilder = listSnapshotsRequestBuilder.setPageToken(request.getNextPageToken());
                }
            }

            ListSnapshotsRequest listSnapshotsRequest = listSnapshotsRequestBuilder.build();

            // As with the other list methods, only one page is read and every Snapshot is wrapped
            // with this client.
            SubscriptionAdminClient.ListSnapshotsPagedResponse listSnapshotsPagedResponse = subscriptionAdminClient.listSnapshots(listSnapshotsRequest);
            SubscriptionAdminClient.ListSnapshotsPage page = listSnapshotsPagedResponse.getPage();
            List<Snapshot> snapshots = Lists.newArrayList(page.getValues());
            List<PubSubSnapshot> pubsubSnapshots = new ArrayList<>();

            for (Snapshot snapshot : snapshots) {
                PubSubSnapshot pubsubSnapshot = new PubSubSnapshotImpl(this, snapshot);
                pubsubSnapshots.add(pubsubSnapshot);
            }

            response.put("STATUS", "Success");
            response.put("snapshots", pubsubSnapshots);

            if(!PubSubServiceUtils.isNullOrEmpty(listSnapshotsPagedResponse.getNextPageToken())) {
                response.put("nextPageToken", listSnapshotsPagedResponse.getNextPageToken());
            }
        } catch (IOException e) {
            response.put("STATUS", "Failure");
            throw new PubSubException(e.getMessage(), e);
        } catch (Exception e) {
            response.put("STATUS", "Failure");
            throw new PubSubException(e.getMessage(), e);
        }finally {
            PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.listProjectSnapshots,tempAttributeList, PMTUtilsForGCPPubSub.getMonitoringResponseMap("get",(String) response.get("STATUS")));
        }
        return response;
    }

    /**
     * Fetches list of snapshots of a topic.
     *
     * @param topicId The topic id for which we want the list of snapshots.
     * @return Struct Returns Struct object containing list of snapshots to the topic.
     */
    @Override
    public Struct listTopicSnapshots(String topicId) {
        // Delegates with null metadata, so only the first page of the topic's snapshots is
        // returned.
        return listTopicSnapshots(topicId, null);
    }

    /**
     * Fetches list of snapshots for a topic by providing listMetadata.
     *
     * @param topicId The topic id for which we want the list of snapshots.
     * @param listMetadata   List of metadata such as page size, next page token.
     * @return Struct Returns Struct object containing list of snapshots.
     */
    @Override
    public Struct listTopicSnapshots(String topicId, Map listMetadata) {
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.listTopicSnapshots,tagAttributeList);
        String topicName = nameTransformer.getTopicName(topicId);
        Struct response = new Struct();
        TopicAdminSettings topicAdminSettings = clientManager.getTopicAdminSettings();
        try (TopicAdminClient topicAdminClient = TopicAdminClient.create(topicAdminSettings)) {

            // The topic's full name is the parent, so only snapshots tied to that topic are
            // listed.
            ListTopicSnapshotsRequest.Builder listTopicSnapshotsRequestBuilder = ListTopicSnapshotsRequest.newBuilder().setTopic(topicName);

            if (Objects.nonNull(listMetadata)) {
                PaginatedMetadataRequest request = new PaginatedMetadataRequest();
                filler.fillObject(request, listMetadata, PaginatedMetadataRequestConsumer.INSTANCE.getConsumerMap());

                if (request.getPageSize() != null) {
                    listTopicSnapshotsRequestBuilder = listTopicSnapshotsRequestBuilder.setPageSize(request.getPageSize());
                }

                if (request.getNextPageToken() != null) {
                    listTopicSnapshotsRequestBuilder = listTopicSnapshotsRequestBuilder.setPageToken(request.getNextPageToken());
                }
            }

            ListTopicSnapshotsRequest listTopicSnapshotsRequest = listTopicSnapshotsRequestBuilder.build();

            TopicAdminClient.ListTopicSnapshotsPagedResponse listTopicSnapshotsPagedResponse = topicAdminClient.listTopicSnapshots(listTopicSnapshotsRequest);
            TopicAdminClient.ListTopicSnapshotsPage page = listTopicSnapshotsPagedResponse.getPage();
            // The page values are snapshot name strings. As with listTopicSubscriptions, the
            // result holds plain strings from getResourceIdList rather than wrapper objects.
            List<String> snapshots = PubSubServiceUtils.getResourceIdList(page.getValues());

            response.put("STATUS", "Success");
            response.put("snapshots", snapshots);

            if(!PubSubServiceUtils.isNullOrEmpty(listTopicSnapshotsPagedResponse.getNextPageToken())) {
                response.put("nextPageToken", listTopicSnapshotsPagedResponse.getNextPageToken());
            }
        } catch (IOException e) {
            response.put("STATUS", "Failure");
            throw new PubSubException(e.getMessage(), e);
        } catch (Exception e) {
            response.put("STATUS", "Failure");
            throw new PubSubException(e.getMessage(), e);
        }finally{
            if(tempAttributeList != null){
                Map<String, String> rmdMap = PMTUtilsForGCPPubSub.getMonitoringResponseMap("get",(String) response.get("STATUS"));
                rmdMap.put("topic", topicId);
                PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.listTopicSnapshots, tempAttributeList, rmdMap);
            }
        }
        return response;
    }

    /**
     * Deletes a snapshot.
     *
     * @param snapshotId The snapshot id to be specified.
     * @return Struct Returns Struct object to indicate status of snapshot deletion.
     */
    @Override
    public Struct deleteSnapshot(String snapshotId) {
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.deleteSnapshot,tagAttributeList);
        Struct response = new Struct();
        // Converted before the client opens. The short id goes into the not-found message and the
        // monitoring map.
        String snapshotName = nameTransformer.getSnapshotName(snapshotId);
        SubscriptionAdminSettings subscriptionAdminSettings = clientManager.getSubscriptionAdminSettings();
        try (SubscriptionAdminClient subscriptionAdminClient = SubscriptionAdminClient.create(subscriptionAdminSettings)) {
            DeleteSnapshotRequest deleteSnapshotRequest = DeleteSnapshotRequest.newBuilder()
                    .setSnapshot(snapshotName)
                    .build();
            // Returns nothing on success. A missing snapshot arrives as NotFoundException and
            // becomes SNAPSHOT_NOT_FOUND.
            subscriptionAdminClient.deleteSnapshot(deleteSnapshotRequest);
            response.put("STATUS", "Success");
        }
        catch (NotFoundException nfe) {
            response.put("STATUS", "Failure");
            throw new PubSubException(RB.getString(PubSubClientImpl.class, "SNAPSHOT_NOT_FOUND", snapshotId), nfe);
        } catch (IOException e) {
            response.put("STATUS", "Failure");
            throw new PubSubException(e.getMessage(), e);
        } catch (Exception e) {
            response.put("STATUS", "Failure");
            throw new PubSubException(e.getMessage(), e);
        }finally {
            if(tempAttributeList != null){
                Map<String, String> rmdMap = PMTUtilsForGCPPubSub.getMonitoringResponseMap("delete",(String) response.get("STATUS"));
                rmdMap.put("snapshot", snapshotId);
                PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.deleteSnapshot,tempAttributeList, rmdMap);
            }
        }
        return response;
    }

    /**
     * Creates a schema definition.
     *
     * @param schemaMetadata Object representing schema to be created.
     * @return PubSubSchema    Returns object of PubSubSchema.
     */
    @Override
    public PubSubSchema createSchema(Map schemaMetadata) {
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.createSchema,tagAttributeList);
        String status = "Success";
        if(schemaMetadata != null) {
            SchemaMetadataRequest request = new SchemaMetadataRequest();
            filler.fillObject(request, schemaMetadata, SchemaMetadataRequestConsumer.INSTANCE.getConsumerMap());
            // Id, type and definition are read before the client opens. The definition is kept so
            // an invalid-definition error can quote it.
            String schemaId = request.getSchemaId();
            String schemaName = nameTransformer.getSchemaName(schemaId);
            Schema.Type schemaType = request.getSchemaType();
            String schemaDefinition = request.getSchemaDefinition();
            SchemaServiceSettings schemaServiceSettings = clientManager.getSchemaServiceSettings();

            try (SchemaServiceClient schemaServiceClient = SchemaServiceClient.create(schemaServiceSettings)) {
                // The project name is the parent under which the schema is created.
                CreateSchemaRequest.Builder createSchemaRequestBuilder = CreateSchemaRequest.newBuilder().setParent(nameTransformer.getProjectName());

                // The Schema carries the full name, type and definition. The short id is set
                // separately on the request below.
                Schema createSchema = Schema.newBuilder()
                        .setName(schemaName)
                        .setType(schemaType)
                        .setDefinition(schemaDefinition)
                        .build();

                // The short schema id goes on the request itself, alongside the full name inside
                // Schema.
                createSchemaRequestBuilder = createSchemaRequestBuilder.setSchema(createSchema).setSchemaId(schemaId);
                CreateSchemaRequest createSchemaRequest = createSchemaRequestBuilder.build();
                // The stored Schema from the server is wrapped and returned.
                Schema schema = schemaServiceClient.createSchema(createSchemaRequest);
                return new PubSubSchemaImpl(this, schema);
            } catch (AlreadyExistsException aee) {
                status = "Failure";
                throw new PubSubException(RB.getString(PubSubClientImpl.class, "SCHEMA_ALREADY_EXISTS", schemaId), aee);
            } catch (IOException e) {
                status = "Failure";
                throw new PubSubException(e.getMessage(), e);
            } catch (Exception e) {
                // The status is set first, so an invalid definition is also recorded as a failure.
                status = "Failure";
                // Throws its own INVALID_SCHEMA_DEFINITION exception, quoting the definition, when
                // the error text shows a parse failure. Otherwise control falls through to the
                // generic wrap on the next line.
                handleInvalidSchemaDefinitionError(schemaDefinition, e);
                throw new PubSubException(e.getMessage(), e);
            }finally {
                // Always records the outcome under "post". Unlike most methods, this finally block
                // does not check the tag list for null.
                PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.createSchema,tempAttributeList, PMTUtilsForGCPPubSub.getMonitoringResponseMap("post",status));
            }
        }
        PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.createSchema,tempAttributeList, PMTUtilsForGCPPubSub.getMonitoringResponseMap("post","Failure"));
        throw new PubSubException(RB.getString(PubSubClientImpl.class, "SCHEMA_METADATA_MAP_NOT_PROVIDED"));
    }

    /**
     * Fetches details of a schema provided the schema id.
     *
     * @param schemaId The schema id to be fetched.
     * @return PubSubSchema Returns object of PubSubSchema.
     */
    @Override
    public PubSubSchema getSchema(String schemaId) {
        // Delegates with a null view, so no view is set and the server's default view applies.
        return getSchema(schemaId, null);
    }

    /**
     * Fetches details of a schema provided the schema id and view type.
     *
     * @param schemaId     The schema id to be fetched.
     * @param schemaView   The view of the schema definition that needs to be fetched.
     * @return PubSubSchema Returns object of PubSubSchema.
     */
    @Override
    public PubSubSchema getSchema(String schemaId, String schemaView) {
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.getSchema,tagAttributeList);
        String status = "Success";
        String schemaName = nameTransformer.getSchemaName(schemaId);
        SchemaServiceSettings schemaServiceSettings = clientManager.getSchemaServiceSettings();
        try (SchemaServiceClient schemaServiceClient = SchemaServiceClient.create(schemaServiceSettings)) {
            GetSchemaRequest.Builder getSchemaRequestBuilder = GetSchemaRequest.newBuilder().setName(schemaName);

            // A view string is validated and uppercased, for example "full" becomes FULL. A string
            // the validator rejects fails inside the try and is rewrapped by catch(Exception).
            if (Objects.nonNull(schemaView)) {
                SchemaView view = getSchemaView(schemaView);
                getSchemaRequestBuilder = getSchemaRequestBuilder.setView(view);
            }

            GetSchemaRequest getSchemaRequest = getSchemaRequestBuilder.build();
            // Fetches the schema by full name. The result is wrapped with this client.
            Schema schema = schemaServiceClient.getSchema(getSchemaRequest);
            PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.getSchema,tempAttributeList, PMTUtilsForGCPPubSub.getMonitoringResponseMap("get","Success"));
            return new PubSubSchemaImpl(this, schema);
        }  catch (NotFoundException nfe) {
            status = "Failure";
            throw new PubSubException(RB.getString(PubSubClientImpl.class, "SCHEMA_NOT_FOUND", schemaId), nfe);
        } catch (IOException e) {
            status = "Failure";
            throw new PubSubException(e.getMessage(), e);
        } catch (Exception e) {
            status = "Failure";
            throw new PubSubException(e.getMessage(), e);
        }finally {
            PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.getSchema,tempAttributeList, PMTUtilsForGCPPubSub.getMonitoringResponseMap("get",status));
        }
    }

    /**
     * Fetches list of schemas of within a project.
     *
     * @return Struct Returns Struct object containing list of schemas in a project.
     */
    @Override
    public Struct listSchemas() {
        return listSchemas(null);
    }

    /**
     * Fetches list of schemas of within a project provided the listMetadata.
     *
     * @param listMetadata   List of metadata such as page size, next page token, schema view.
     * @return Struct Returns Struct object containing list of schemas in a project.
     */
    @Override
    public Struct listSchemas(Map listMetadata) {
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.listSchemas,tagAttributeList);
        Struct response = new Struct();
        SchemaServiceSettings schemaServiceSettings = clientManager.getSchemaServiceSettings();
        try (SchemaServiceClient schemaServiceClient = SchemaServiceClient.create(schemaServiceSettings)) {
            // The project name is the parent, so schemas of that project are listed.
            ListSchemasRequest.Builder listSchemasRequestBuilder = ListSchemasRequest.newBuilder().setParent(nameTransformer.getProjectName());

            if (Objects.nonNull(listMetadata)) {
                PaginatedMetadataRequest request = new PaginatedMetadataRequest();
                filler.fillObject(request, listMetadata, PaginatedMetadataRequestConsumer.INSTANCE.getConsumerMap());

                if (request.getPageSize() != null) {
                    listSchemasRequestBuilder = listSchemasRequestBuilder.setPageSize(request.getPageSize());
                }

                if (request.getNextPageToken() != null) {
                    listSchemasRequestBuilder = listSchemasRequestBuilder.setPageToken(request.getNextPageToken());
                }

                // Unlike getSchema, the view here already arrives as a SchemaView from the filler,
                // so no string conversion is needed.
                if (request.getSchemaView() != null) {
                    SchemaView view = request.getSchemaView();
                    listSchemasRequestBuilder = listSchemasRequestBuilder.setView(view);
                }
            }

            ListSchemasRequest listSchemasRequest = listSchemasRequestBuilder.build();

            // Reads one page only. Each Schema is wrapped and "nextPageToken" is added only when
            // more results remain.
            SchemaServiceClient.ListSchemasPagedResponse listSchemasPagedResponse = schemaServiceClient.listSchemas(listSchemasRequest);
            SchemaServiceClient.ListSchemasPage page = listSchemasPagedResponse.getPage();
            List<Schema> schemas = Lists.newArrayList(page.getValues());
            List<PubSubSchema> pubsubSchemas = new ArrayList<>();

            for (Schema schema : schemas) {
                PubSubSchema pubsubSchema = new PubSubSchemaImpl(this, schema);
                pubsubSchemas.add(pubsubSchema);
            }

            response.put("STATUS", "Success");
            response.put("schemas", pubsubSchemas);

            if(!PubSubServiceUtils.isNullOrEmpty(listSchemasPagedResponse.getNextPageToken())) {
                response.put("nextPageToken", listSchemasPagedResponse.getNextPageToken());
            }
        } catch (IOException e) {
            response.put("STATUS", "Failure");
            throw new PubSubException(e.getMessage(), e);
        } catch (Exception e) {
            response.put("STATUS", "Failure");
            throw new PubSubException(e.getMessage(), e);
        }finally {
            PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.listSchemas,tempAttributeList,PMTUtilsForGCPPubSub.getMonitoringResponseMap("get",(String) response.get("STATUS")));
        }
        return response;
    }

    /**
     *  Validates a schema definition provided the request metadata.
     * @param schemaMetadata Object representing schema to be validated.
     * @return Struct Returns Struct object containing status.
     */
    @Override
    public Struct validateSchema(Map schemaMetadata) {
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.validateSchema,tagAttributeList);
        Struct response = new Struct();

        if(schemaMetadata != null) {
            SchemaMetadataRequest request = new SchemaMetadataRequest();
            filler.fillObject(request, schemaMetadata, SchemaMetadataRequestConsumer.INSTANCE.getConsumerMap());
            String schemaId = request.getSchemaId();
            String schemaName = nameTransformer.getSchemaName(schemaId);
            Schema.Type schemaType = request.getSchemaType();
            String schemaDefinition = request.getSchemaDefinition();
            SchemaServiceSettings schemaServiceSettings = clientManager.getSchemaServiceSettings();
            try (SchemaServiceClient schemaServiceClient = SchemaServiceClient.create(schemaServiceSettings)) {

                // Builds the same Schema as createSchema would, but only asks the server to check
                // it. Nothing is stored.
                Schema validateSchema = Schema.newBuilder()
                        .setName(schemaName)
                        .setType(schemaType)
                        .setDefinition(schemaDefinition)
                        .build();

                ValidateSchemaRequest.Builder validateSchemaRequestBuilder = ValidateSchemaRequest.newBuilder()
                        .setParent(nameTransformer.getProjectName())
                        .setSchema(validateSchema);

                // A definition the server rejects arrives as an exception. That exception is then
                // tested by handleInvalidSchemaDefinitionError below.
                schemaServiceClient.validateSchema(validateSchemaRequestBuilder.build());
                response.put("STATUS", "Success");
            } catch (NotFoundException nfe) {
                response.put("STATUS", "Failure");
                throw new PubSubException(RB.getString(PubSubClientImpl.class, "SCHEMA_NOT_FOUND", schemaId), nfe);
            } catch (IOException e) {
                response.put("STATUS", "Failure");
                throw new PubSubException(e.getMessage(), e);
            } catch (Exception e) {
                response.put("STATUS", "Failure");
                // Invalid definitions get the same INVALID_SCHEMA_DEFINITION message as in
                // createSchema. Other errors are rewrapped with their own message.
                handleInvalidSchemaDefinitionError(schemaDefinition, e);
                throw new PubSubException(e.getMessage(), e);
            }finally {
                PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.validateSchema,tempAttributeList, PMTUtilsForGCPPubSub.getMonitoringResponseMap("get",(String) response.get("STATUS")));
            }
            // Returned only when validation succeeded, with STATUS "Success".
            return response;
        }
        PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.validateSchema,tempAttributeList, PMTUtilsForGCPPubSub.getMonitoringResponseMap("get","Failure"));
        throw new PubSubException(RB.getString(PubSubClientImpl.class, "SCHEMA_METADATA_MAP_NOT_PROVIDED"));
    }

    /**
     * Validates a message against a schema provided the request metadata.
     *
     * @param messageValidateMetadata Object representing schema and message details to be validated.
     * @return Struct Returns Struct object containing status.
     */
    @Override
    public Struct validateMessage(Map messageValidateMetadata) {
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.validateMessage,tagAttributeList);
        Struct response = new Struct();

        if(messageValidateMetadata != null) {
            MessageValidateRequest request = new MessageValidateRequest();
            filler.fillObject(request, messageValidateMetadata, MessageValidateRequestConsumer.INSTANCE.getConsumerMap());
            String schemaId = request.getSchemaId();
            String schemaName = nameTransformer.getSchemaName(schemaId);
            // Encoding and data come from the filled request, and the schema is named by its full
            // name under the project.
            Encoding schemaEncoding = request.getSchemaEncoding();
            Object data = request.getData();
            SchemaServiceSettings schemaServiceSettings = clientManager.getSchemaServiceSettings();
            try(SchemaServiceClient schemaServiceClient = SchemaServiceClient.create(schemaServiceSettings)) {
                // Uses the one-argument serialize, unlike publish, which also passes its
                // serializeCFC flag.
                ByteString message = PubSubMessageSerializer.serialize(data);
                // Both the project parent and the schema name are set, so the message is checked
                // against the existing schema with the given encoding.
                ValidateMessageRequest.Builder validateMessageRequestBuilder = ValidateMessageRequest.newBuilder()
                        .setParent(nameTransformer.getProjectName())
                        .setName(schemaName)
                        .setEncoding(schemaEncoding)
                        .setMessage(message);

                // Validation failure surfaces as an exception. A missing schema is reported as
                // SCHEMA_NOT_FOUND with the short id.
                schemaServiceClient.validateMessage(validateMessageRequestBuilder.build());
                response.put("STATUS", "Success");
            } catch (NotFoundException nfe) {
                response.put("STATUS", "Failure");
                throw new PubSubException(RB.getString(PubSubClientImpl.class, "SCHEMA_NOT_FOUND", schemaId), nfe);
            } catch (IOException e) {
                response.put("STATUS", "Failure");
                throw new PubSubException(e.getMessage(), e);
            } catch (Exception e) {
                response.put("STATUS", "Failure");
                throw new PubSubException(e.getMessage(), e);
            }finally {
                PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.validateMessage,tempAttributeList, PMTUtilsForGCPPubSub.getMonitoringResponseMap("get",(String) response.get("STATUS")));
            }
            return response;
        }
        PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.validateMessage,tempAttributeList, PMTUtilsForGCPPubSub.getMonitoringResponseMap("get","Failure"));
        // Reached only for a null map. It reuses the SCHEMA_METADATA_MAP_NOT_PROVIDED message.
        throw new PubSubException(RB.getString(PubSubClientImpl.class, "SCHEMA_METADATA_MAP_NOT_PROVIDED"));
    }

    /**
     * Deletes a schema definition.
     *
     * @param schemaId Object representing schema to be deleted.
     * @return Struct Returns Struct object to indicate status of schema deletion.
     */
    @Override
    public Struct deleteSchema(String schemaId) {
        TagAttributeList tempAttributeList = PMTUtilsForGCPPubSub.startGCPPubSubMonitoring(PubSubApis.deleteSchema,tagAttributeList);
        Struct response = new Struct();
        // Converted before the client opens. The short id is used in the not-found message.
        String schemaName = nameTransformer.getSchemaName(schemaId);
        SchemaServiceSettings schemaServiceSettings = clientManager.getSchemaServiceSettings();

        try(SchemaServiceClient schemaServiceClient = SchemaServiceClient.create(schemaServiceSettings)) {
            DeleteSchemaRequest deleteSchemaRequest = DeleteSchemaRequest.newBuilder().setName(schemaName).build();
            // Deletes the schema by full name. The call returns nothing, so success appears only
            // in STATUS.
            schemaServiceClient.deleteSchema(deleteSchemaRequest);
            response.put("STATUS", "Success");
        } catch (NotFoundException nfe) {
            response.put("STATUS", "Failure");
            throw new PubSubException(RB.getString(PubSubClientImpl.class, "SCHEMA_NOT_FOUND", schemaId), nfe);
        }catch(IOException e){
            response.put("STATUS", "Failure");
            throw new PubSubException(e.getMessage(), e);
        } catch (Exception e) {
            response.put("STATUS", "Failure");
            throw new PubSubException(e.getMessage(), e);
        }finally {
            PMTUtilsForGCPPubSub.endGCPPubSubMonitoring(PubSubApis.deleteSchema,tempAttributeList, PMTUtilsForGCPPubSub.getMonitoringResponseMap("delete",(String) response.get("STATUS")));
        }
        return response;
    }

    /**
     * invoke method returns the object based on the overridden methods present in this class.
     *
     * @param methodName  The overridden method name that needs to be invoked.
     * @param args        Object array of arguments to the method.
     * @param pageContext The page context of the call.
     * @return Object Return corresponding method object based on method arguments.
     */
    @Override
    public Object invoke(String methodName, Object[] args, PageContext pageContext) throws Throwable {
        // A null method name skips the switch and falls to the final METHOD_NOT_FOUND_ERROR throw.
        if(methodName != null) {
            // Matching ignores case, so "CreateTopic" and "createtopic" reach the same branch.
            // Each branch then checks the argument count and types.
            switch (methodName.toLowerCase()) {
                case "createtopic":
                    // Overloads are picked by argument count and runtime type. A null argument
                    // fails its instanceof test. For example, createTopic("orders", null) matches
                    // neither form and throws, so an option-less call must pass one argument.
                    if (args != null && args.length == 1 && args[0] instanceof String) {
                        return this.createTopic(Cast._String(args[0]));
                    }
                    if (args != null && args.length == 2 && args[0] instanceof String && args[1] instanceof Map) {
                        return this.createTopic(Cast._String(args[0]), Cast._Map(args[1]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "TOPIC_CREATE_METHOD_NOT_FOUND_ERROR", methodName));
                case "gettopic":
                    if (args != null && args.length == 1 && args[0] instanceof String) {
                        return this.getTopic(Cast._String(args[0]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "TOPIC_GET_METHOD_NOT_FOUND_ERROR", methodName));
                case "updatetopic":
                    if (args != null && args.length == 2 && args[0] instanceof String && args[1] instanceof Map) {
                        return this.updateTopic(Cast._String(args[0]), Cast._Map(args[1]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "TOPIC_UPDATE_METHOD_NOT_FOUND_ERROR", methodName));
                case "listtopics":
                    // The no-argument form needs a non-null, empty args array. A null args value
                    // matches no branch and throws the list-specific error.
                    if (args != null && args.length == 0) {
                        return this.listTopics();
                    }
                    if (args != null && args.length == 1 && args[0] instanceof Map) {
                        return this.listTopics(Cast._Map(args[0]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "TOPIC_LIST_METHOD_NOT_FOUND_ERROR", methodName));
                case "deletetopic":
                    if (args != null && args.length == 1 && args[0] instanceof String) {
                        return this.deleteTopic(Cast._String(args[0]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "TOPIC_DELETE_METHOD_NOT_FOUND_ERROR", methodName));
                case "getiampolicy":
                    if (args != null && args.length == 1 && args[0] instanceof Map) {
                        return this.getIAMPolicy(Cast._Map(args[0]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "POLICY_IAM_GET_METHOD_NOT_FOUND_ERROR", methodName));
                case "setiampolicy":
                    if (args != null && args.length == 1 && args[0] instanceof Map) {
                        return this.setIAMPolicy(Cast._Map(args[0]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "POLICY_IAM_SET_METHOD_NOT_FOUND_ERROR", methodName));
                case "addiampolicy":
                    if (args != null && args.length == 1 && args[0] instanceof Map) {
                        return this.addIAMPolicy(Cast._Map(args[0]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "POLICY_IAM_ADD_METHOD_NOT_FOUND_ERROR", methodName));
                case "testiampermissions":
                    if (args != null && args.length == 1 && args[0] instanceof Map) {
                        return this.testIAMPermissions(Cast._Map(args[0]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "POLICY_IAM_TEST_METHOD_NOT_FOUND_ERROR", methodName));
                case "publish":
                    if (args != null && args.length == 1 && args[0] instanceof Map) {
                        return this.publish(Cast._Map(args[0]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "PUBLISH_METHOD_NOT_FOUND_ERROR", methodName));
                case "publishalloutstanding":
                    if (args != null && args.length == 1 && args[0] instanceof String) {
                        return this.publishAllOutstanding(Cast._String(args[0]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "PUBLISH_ALL_OUTSTANDING_METHOD_NOT_FOUND_ERROR", methodName));
                case "resumepublish":
                    if (args != null && args.length == 2 && args[0] instanceof String && args[1] instanceof String) {
                        return this.resumePublish(Cast._String(args[0]), Cast._String(args[1]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "PUBLISH_RESUME_METHOD_NOT_FOUND_ERROR", methodName));
                case "subscribe":
                    if (args != null && args.length == 1 && args[0] instanceof Map) {
                        return this.subscribe(Cast._Map(args[0]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "SUBSCRIBER_METHOD_NOT_FOUND_ERROR", methodName));
                case "getsubscription":
                    if (args != null && args.length == 1 && args[0] instanceof String) {
                        return this.getSubscription(Cast._String(args[0]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "SUBSCRIPTION_GET_METHOD_NOT_FOUND_ERROR", methodName));
                case "updatesubscription":
                    if (args != null && args.length == 1 && args[0] instanceof Map) {
                        return this.updateSubscription(Cast._Map(args[0]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "SUBSCRIPTION_UPDATE_METHOD_NOT_FOUND_ERROR", methodName));
                case "listprojectsubscriptions":
                    if (args != null && args.length == 0) {
                        return this.listProjectSubscriptions();
                    }
                    if (args != null && args.length == 1 && args[0] instanceof Map) {
                        return this.listProjectSubscriptions(Cast._Map(args[0]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "SUBSCRIPTION_LIST_PROJECT_METHOD_NOT_FOUND_ERROR", methodName));
                case "listtopicsubscriptions":
                    if (args != null && args.length == 1 && args[0] instanceof String) {
                        return this.listTopicSubscriptions(Cast._String(args[0]));
                    }
                    if (args != null && args.length == 2 && args[0] instanceof String && args[1] instanceof Map) {
                        return this.listTopicSubscriptions(Cast._String(args[0]), Cast._Map(args[1]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "SUBSCRIPTION_LIST_TOPIC_METHOD_NOT_FOUND_ERROR", methodName));
                case "detachsubscription":
                    if (args != null && args.length == 1 && args[0] instanceof String) {
                        return this.detachSubscription(Cast._String(args[0]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "SUBSCRIPTION_DETACH_METHOD_NOT_FOUND_ERROR", methodName));
                case "deletesubscription":
                    if (args != null && args.length == 1 && args[0] instanceof String) {
                        return this.deleteSubscription(Cast._String(args[0]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "SUBSCRIPTION_DELETE_METHOD_NOT_FOUND_ERROR", methodName));
                case "pullmessages":
                    if (args != null && args.length == 1 && args[0] instanceof Map) {
                        return this.pullMessages(Cast._Map(args[0]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "SUBSCRIPTION_PULL_MESSAGES_METHOD_NOT_FOUND_ERROR", methodName));
                case "acknowledgemessages":
                    if (args != null && args.length == 1 && args[0] instanceof Map) {
                        return this.acknowledgeMessages(Cast._Map(args[0]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "SUBSCRIPTION_ACKNOWLEDGE_MESSAGES_METHOD_NOT_FOUND_ERROR", methodName));
                case "modifyackdeadline":
                    if (args != null && args.length == 1 && args[0] instanceof Map) {
                        return this.modifyAckDeadline(Cast._Map(args[0]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "SUBSCRIPTION_MODIFY_ACK_DEADLINE_METHOD_NOT_FOUND_ERROR", methodName));
                case "seekmessages":
                    if (args != null && args.length == 1 && args[0] instanceof Map) {
                        return this.seekMessages(Cast._Map(args[0]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "SUBSCRIPTION_SEEK_MESSAGES_METHOD_NOT_FOUND_ERROR", methodName));
                case "createsnapshot":
                    if (args != null && args.length == 1 && args[0] instanceof Map) {
                        return this.createSnapshot(Cast._Map(args[0]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "SNAPSHOT_CREATE_METHOD_NOT_FOUND_ERROR", methodName));
                case "getsnapshot":
                    if (args != null && args.length == 1 && args[0] instanceof String) {
                        return this.getSnapshot(Cast._String(args[0]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "SNAPSHOT_GET_METHOD_NOT_FOUND_ERROR", methodName));
                case "updatesnapshot":
                    if (args != null && args.length == 1 && args[0] instanceof Map) {
                        return this.updateSnapshot(Cast._Map(args[0]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "SNAPSHOT_UPDATE_METHOD_NOT_FOUND_ERROR", methodName));
                case "listprojectsnapshots":
                    if (args != null && args.length == 0) {
                            return this.listProjectSnapshots();
                    }
                    if (args != null && args.length == 1 && args[0] instanceof Map) {
                        return this.listProjectSnapshots(Cast._Map(args[0]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "SNAPSHOT_LIST_PROJECT_METHOD_NOT_FOUND_ERROR", methodName));
                case "listtopicsnapshots":
                    if (args != null && args.length == 1 && args[0] instanceof String) {
                        return this.listTopicSnapshots(Cast._String(args[0]));
                    }
                    if (args != null && args.length == 2 && args[0] instanceof String && args[1] instanceof Map) {
                        return this.listTopicSnapshots(Cast._String(args[0]), Cast._Map(args[1]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "SNAPSHOT_LIST_TOPIC_METHOD_NOT_FOUND_ERROR", methodName));
                case "deletesnapshot":
                    if (args != null && args.length == 1 && args[0] instanceof String) {
                        return this.deleteSnapshot(Cast._String(args[0]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "SNAPSHOT_DELETE_METHOD_NOT_FOUND_ERROR", methodName));
                case "createschema":
                    if (args != null && args.length == 1 && args[0] instanceof Map) {
                        return this.createSchema(Cast._Map(args[0]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "SCHEMA_CREATE_METHOD_NOT_FOUND_ERROR", methodName));
                case "getschema":
                    if (args != null && args.length == 1 && args[0] instanceof String) {
                        return this.getSchema(Cast._String(args[0]));
                    }
                    if (args != null && args.length == 2 && args[0] instanceof String && args[1] instanceof String) {
                        return this.getSchema(Cast._String(args[0]), Cast._String(args[1]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "SCHEMA_GET_METHOD_NOT_FOUND_ERROR", methodName));
                case "listschemas":
                    if (args != null && args.length == 0) {
                        return this.listSchemas();
                    }
                    if (args != null && args.length == 1 && args[0] instanceof Map) {
                        return this.listSchemas(Cast._Map(args[0]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "SCHEMA_LIST_METHOD_NOT_FOUND_ERROR", methodName));
                case "validateschema":
                    if (args != null && args.length == 1 && args[0] instanceof Map) {
                        return this.validateSchema(Cast._Map(args[0]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "SCHEMA_VALIDATE_SCHEMA_METHOD_NOT_FOUND_ERROR", methodName));
                case "validatemessage":
                    if (args != null && args.length == 1 && args[0] instanceof Map) {
                        return this.validateMessage(Cast._Map(args[0]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "SCHEMA_VALIDATE_MESSAGE_METHOD_NOT_FOUND_ERROR", methodName));
                case "deleteschema":
                    if (args != null && args.length == 1 && args[0] instanceof String) {
                        return this.deleteSchema(Cast._String(args[0]));
                    }
                    throw new IllegalArgumentException(RB.getString(PubSubClientImpl.class, "SCHEMA_DELETE_METHOD_NOT_FOUND_ERROR", methodName));
                default:
                    // Names not handled above go to the ObjectHandledInvokable default. Its
                    // OBJECT_METHOD_NOT_FOUND sentinel means that default found no match, so
                    // control leaves the switch.
                    Object val = ObjectHandledInvokable.super.invoke(methodName, args, pageContext);
                    if (val != OBJECT_METHOD_NOT_FOUND) {
                      return val;
                    }
            }
        }
        // Reached for a null name or an unmatched default. Unlike the branch errors, this one is a
        // PubSubException rather than an IllegalArgumentException.
        throw new PubSubException(RB.getString(PubSubClientImpl.class, "METHOD_NOT_FOUND_ERROR", methodName));
    }

    /**
     * Turns a short id into a full name for the IAM methods by resource type. For example, TOPIC
     * with "orders" goes through getTopicName. A null type makes the switch throw
     * NullPointerException, and any other constant throws INVALID_RESOURCE_TYPE.
     */
    private String inspectPolicyResourceType(String resourceName, ResourceType resourceType){
        switch (resourceType) {
            case TOPIC:
                return nameTransformer.getTopicName(resourceName);
            case SUBSCRIPTION:
                return nameTransformer.getSubscriptionName(resourceName);
            case SNAPSHOT:
                return nameTransformer.getSnapshotName(resourceName);
            default:
                throw new PubSubException(RB.getString(PubSubClientImpl.class, "INVALID_RESOURCE_TYPE", resourceType));
        }
    }

    private SchemaView getSchemaView(String schemaView){
        // The validator is labelled "schemaView" for its error text and runs before valueOf. Input
        // it rejects therefore fails with its message rather than reaching valueOf.
        GenericEnumValidator<SchemaView> enumValidator = new GenericEnumValidator<>(SchemaView.class, "schemaView");
        enumValidator.validate(schemaView);
        return SchemaView.valueOf(schemaView.toUpperCase());
    }

    /**
     * Called only after createTopic has checked that schema settings are present. The schema id is
     * converted into a full schema name and the encoding is added when given. With neither set, it
     * returns empty SchemaSettings.
     */
    private SchemaSettings getSchemaSettings(TopicMetadataRequest request){
        TopicMetadataSchemaSettingsRequest schemaSettingsRequest = request.getSchemaSettings();
        SchemaSettings.Builder schemaSettingsBuilder = SchemaSettings.newBuilder();

        if(schemaSettingsRequest.getSchemaName() != null) {
            String schemaId = schemaSettingsRequest.getSchemaName();
            String schemaName = nameTransformer.getSchemaName(schemaId);
            schemaSettingsBuilder = schemaSettingsBuilder.setSchema(schemaName);
        }

        if(schemaSettingsRequest.getSchemaEncoding() != null) {
            Encoding schemaEncoding = schemaSettingsRequest.getSchemaEncoding();
            schemaSettingsBuilder = schemaSettingsBuilder.setEncoding(schemaEncoding);
        }

        return schemaSettingsBuilder.build();
    }

    /**
     * Returns null when the request holds no message. The data is serialized according to the
     * serializeCFC flag, which is unboxed, so that flag must be non-null whenever data is present.
     */
    private PubsubMessage processMessage(MessagePublishRequest request){
        PubsubMessage pubsubMessage = null;

           if(request.getMessage() != null){
                PubSubMessageRequest pubsubMessageRequest = request.getMessage();
                PubsubMessage.Builder messageBuilder = PubsubMessage.newBuilder();

                if(pubsubMessageRequest.getData() != null) {
                    ByteString message = PubSubMessageSerializer.serialize(pubsubMessageRequest.getData(), pubsubMessageRequest.getSerializeCFC().booleanValue());
                    messageBuilder = messageBuilder.setData(message);
                }

                // The ordering key is applied only when given. Same-key messages keep their order
                // only when the publisher and the subscription both have message ordering enabled.
                if(pubsubMessageRequest.getOrderingKey() != null){
                    messageBuilder = messageBuilder.setOrderingKey(pubsubMessageRequest.getOrderingKey());
                }

                // Attributes are copied into the message's string attribute map as they are.
                if(pubsubMessageRequest.getAttributes() != null){
                    messageBuilder = messageBuilder.putAllAttributes(pubsubMessageRequest.getAttributes());
                }

                pubsubMessage = messageBuilder.build();
            }
            return pubsubMessage;
    }

    /**
     * Builds the full Subscription for creation. Name and topic come first, then the delivery
     * mode, and every later field is set only when present.
     */
    private Subscription createSubscription(String subscriptionName, String topicName, SubscriptionMetadataRequest request) {
        Subscription.Builder subscriptionBuilder = Subscription.newBuilder();
        subscriptionBuilder = subscriptionBuilder.setName(subscriptionName);
        subscriptionBuilder = subscriptionBuilder.setTopic(topicName);

        // Applies pull, push or BigQuery delivery. When no delivery config is given, it leaves a
        // default push config, meaning pull.
        subscriptionBuilder = getDeliveryConfig(request, subscriptionBuilder);

        // At creation the dead-letter policy is applied whenever it is present. Unlike the update
        // path, its enabled flag is not consulted.
        if (request.getDeadLetterPolicy() != null) {
            DeadLetterPolicy deadLetterPolicy = getDeadLetterPolicy(request.getDeadLetterPolicy());
            subscriptionBuilder = subscriptionBuilder.setDeadLetterPolicy(deadLetterPolicy);
        }

        if (request.getExpirationPolicy() != null) {
            ExpirationPolicy expirationPolicy = getExpirationPolicy(request.getExpirationPolicy());
            subscriptionBuilder = subscriptionBuilder.setExpirationPolicy(expirationPolicy);
        }

        if (request.getRetryPolicy() != null) {
            RetryPolicy retryPolicy = getRetryPolicy(request.getRetryPolicy());
            subscriptionBuilder = subscriptionBuilder.setRetryPolicy(retryPolicy);
        }

        if (request.getMessageRetentionDuration() != null) {
            subscriptionBuilder = subscriptionBuilder.setMessageRetentionDuration(request.getMessageRetentionDuration());
        }

        if (request.getLabels() != null) {
            subscriptionBuilder = subscriptionBuilder.putAllLabels(request.getLabels());
        }

        if (request.getFilter() != null) {
            subscriptionBuilder = subscriptionBuilder.setFilter(request.getFilter());
        }

        if (request.getAckDeadlineSeconds() != null) {
            subscriptionBuilder = subscriptionBuilder.setAckDeadlineSeconds(request.getAckDeadlineSeconds());
        }

        // Exactly-once delivery is only allowed with pull. A delivery config of another type is
        // rejected even when the flag is false, while a missing delivery config counts as pull.
        // For example, type PUSH with enableExactlyOnceDelivery true throws
        // CREATE_SUBSCRIPTION_ENABLE_EXACTLY_ONCE_DELIVERY.
        if (request.getEnableExactlyOnceDelivery() != null) {
            SubscriptionMetadataDeliveryConfigRequest deliveryConfigRequest = request.getDeliveryConfig();

            if(deliveryConfigRequest != null && deliveryConfigRequest.getType()!=DeliveryType.PULL){
                throw new PubSubException(RB.getString(PubSubClientImpl.class, "CREATE_SUBSCRIPTION_ENABLE_EXACTLY_ONCE_DELIVERY"));
            }

            subscriptionBuilder = subscriptionBuilder.setEnableExactlyOnceDelivery(request.getEnableExactlyOnceDelivery());
        }

        if (request.getEnableMessageOrdering() != null) {
            subscriptionBuilder = subscriptionBuilder.setEnableMessageOrdering(request.getEnableMessageOrdering());
        }

        if (request.getRetainAckedMessages() != null) {
            subscriptionBuilder = subscriptionBuilder.setRetainAckedMessages(request.getRetainAckedMessages());
        }

        return subscriptionBuilder.build();
    }

    /**
     * Builds a partial Subscription plus a field mask, pairing each set field with its snake_case
     * path. A null request gives a bare Subscription with an empty mask, though the caller always
     * passes a filled request.
     */
    private UpdateSubscriptionRequest updateSubscription(String subscriptionId, SubscriptionMetadataRequest request) {
        Subscription.Builder subscriptionBuilder = Subscription.newBuilder();
        List<String> fieldMasks = new ArrayList<>();

        if(Objects.nonNull(request)){
            String subscriptionName = nameTransformer.getSubscriptionName(subscriptionId);
            subscriptionBuilder = subscriptionBuilder.setName(subscriptionName);

            // A subscription's topic cannot change, so any topic id in the update map is refused
            // outright.
            if(request.getTopicId() != null) {
                throw new PubSubException(RB.getString(PubSubClientImpl.class, "UPDATE_SUBSCRIPTION_TOPIC"));
            }

            if (request.getDeliveryConfig() != null) {
                SubscriptionMetadataDeliveryConfigRequest deliveryConfig = request.getDeliveryConfig();
                DeliveryType deliveryType = deliveryConfig.getType();
                // A PUSH or BIGQUERY type without its config falls through to the validation error
                switch (deliveryType){
                    // PULL sends an empty push config under the "push_config" mask. That turns an
                    // existing push subscription into a pull one.
                    case PULL:
                        subscriptionBuilder = subscriptionBuilder.setPushConfig(PushConfig.getDefaultInstance());
                        fieldMasks.add("push_config");
                        break;
                    case PUSH:
                        if(deliveryConfig.getPushConfig()!=null){
                            PushConfig pushConfig = getPushConfig(deliveryConfig.getPushConfig());
                            subscriptionBuilder = subscriptionBuilder.setPushConfig(pushConfig);
                            fieldMasks.add("push_config");
                            break;
                        }
                    case BIGQUERY:
                        if(deliveryConfig.getBigQueryConfig()!=null){
                            BigQueryConfig bigQueryConfig = getBigQueryConfig(deliveryConfig.getBigQueryConfig());
                            subscriptionBuilder = subscriptionBuilder.setBigqueryConfig(bigQueryConfig);
                            fieldMasks.add("bigquery_config");
                            break;
                        }
                    default:
                        throw new PubSubException(RB.getString(PubSubClientImpl.class, "SUBSCRIPTION_DELIVERY_TYPE_VALIDATION", deliveryType.toString()));
                }
            }

            // Once a dead-letter policy is supplied, its path is always added to the mask.
            if (request.getDeadLetterPolicy() != null) {
                SubscriptionMetadataDeadLetterPolicyRequest deadLetterPolicyRequest = request.getDeadLetterPolicy();

                // When enabled, the policy is built and set. Otherwise the field stays unset but
                // "dead_letter_policy" is still masked, so the update removes the existing
                // dead-letter policy.
                if(deadLetterPolicyRequest.isEnabled()) {
                    DeadLetterPolicy deadLetterPolicy = getDeadLetterPolicy(deadLetterPolicyRequest);
                    subscriptionBuilder = subscriptionBuilder.setDeadLetterPolicy(deadLetterPolicy);
                }
                fieldMasks.add("dead_letter_policy");
            }

            if (request.getExpirationPolicy() != null) {
                SubscriptionMetadataExpirationPolicyRequest expirationPolicyRequest = request.getExpirationPolicy();

                // Same scheme as the dead letter policy. A false or missing enabled flag leaves the
                // field unset, and the mask then clears the expiration policy.
                if(Boolean.TRUE.equals(expirationPolicyRequest.isEnabled())) {
                    ExpirationPolicy expirationPolicy = getExpirationPolicy(expirationPolicyRequest);
                    subscriptionBuilder = subscriptionBuilder.setExpirationPolicy(expirationPolicy);
                }
                fieldMasks.add("expiration_policy");
            }

            if (request.getRetryPolicy() != null) {
                SubscriptionMetadataRetryPolicyRequest retryPolicyRequest = request.getRetryPolicy();

                // Only "enable: false" sends the policy as unset under the "retry_policy" mask,
                // which removes it; a missing flag applies the policy, as creation does.
                if(!Boolean.FALSE.equals(retryPolicyRequest.isEnabled())) {
                    RetryPolicy retryPolicy = getRetryPolicy(retryPolicyRequest);
                    subscriptionBuilder = subscriptionBuilder.setRetryPolicy(retryPolicy);
                }
                fieldMasks.add("retry_policy");
            }

            // The remaining mutable fields follow the simple pattern: set when present and mask
            // their path.
            if (request.getMessageRetentionDuration() != null) {
                subscriptionBuilder = subscriptionBuilder.setMessageRetentionDuration(request.getMessageRetentionDuration());
                fieldMasks.add("message_retention_duration");
            }

            if (request.getLabels() != null) {
                subscriptionBuilder = subscriptionBuilder.putAllLabels(request.getLabels());
                fieldMasks.add("labels");
            }

            // The filter cannot be changed after creation, so a filter in the update map is
            // refused.
            if(request.getFilter() != null) {
                throw new PubSubException(RB.getString(PubSubClientImpl.class, "UPDATE_SUBSCRIPTION_FILTER"));
            }

            if (request.getAckDeadlineSeconds() != null) {
                subscriptionBuilder = subscriptionBuilder.setAckDeadlineSeconds(request.getAckDeadlineSeconds());
                fieldMasks.add("ack_deadline_seconds");
            }

            // Uses the same pull-only rule as creation, but it checks only the delivery config
            // carried in this update map.
            if (request.getEnableExactlyOnceDelivery() != null) {
                SubscriptionMetadataDeliveryConfigRequest deliveryConfigRequest = request.getDeliveryConfig();

                if(deliveryConfigRequest != null && deliveryConfigRequest.getType()!=DeliveryType.PULL){
                    throw new PubSubException(RB.getString(PubSubClientImpl.class, "UPDATE_SUBSCRIPTION_ENABLE_EXACTLY_ONCE_DELIVERY"));
                }

                subscriptionBuilder = subscriptionBuilder.setEnableExactlyOnceDelivery(request.getEnableExactlyOnceDelivery());
                fieldMasks.add("enable_exactly_once_delivery");
            }

            // Message ordering cannot be changed after creation, so it is refused.
            if(request.getEnableMessageOrdering() != null) {
                throw new PubSubException(RB.getString(PubSubClientImpl.class, "UPDATE_SUBSCRIPTION_ENABLE_MESSAGE_ORDERING"));
            }

            if (request.getRetainAckedMessages() != null) {
                subscriptionBuilder = subscriptionBuilder.setRetainAckedMessages(request.getRetainAckedMessages());
                fieldMasks.add("retain_acked_messages");
            }

        }

        // The built Subscription and the collected paths make up the update request. Only the
        // listed paths are applied by the server.
        Subscription updateSubscription = subscriptionBuilder.build();

        return UpdateSubscriptionRequest.newBuilder()
                .setSubscription(updateSubscription)
                .setUpdateMask(FieldMask.newBuilder().addAllPaths(fieldMasks))
                .build();
    }

    /**
     * A clearTtl request yields a policy with no ttl, which the service treats as never expiring.
     * Otherwise the ttl is set, and it must be present because protobuf setters reject null.
     */
    private ExpirationPolicy getExpirationPolicy(SubscriptionMetadataExpirationPolicyRequest expirationPolicyRequest) {
        ExpirationPolicy.Builder expirationPolicyBuilder = ExpirationPolicy.newBuilder();
        if(expirationPolicyRequest.getClearTtl()){
            expirationPolicyBuilder = expirationPolicyBuilder.clearTtl();
        }
        else {
            expirationPolicyBuilder = expirationPolicyBuilder.setTtl(expirationPolicyRequest.getTtl());
        }
        return  expirationPolicyBuilder.build();
    }

    /**
     * Returns the builder with the delivery mode applied. A null config and a PULL type both set a
     * default push config, which means pull delivery.
     */
    private Subscription.Builder getDeliveryConfig(SubscriptionMetadataRequest request, Subscription.Builder subscriptionBuilder) {
        SubscriptionMetadataDeliveryConfigRequest deliveryConfig = request.getDeliveryConfig();

        if(request.getDeliveryConfig()==null){
            subscriptionBuilder = subscriptionBuilder.setPushConfig(PushConfig.getDefaultInstance());
            return subscriptionBuilder;
        }

        else{
            DeliveryType deliveryType = deliveryConfig.getType();
            switch (deliveryType) {
                case PULL:
                    subscriptionBuilder = subscriptionBuilder.setPushConfig(PushConfig.getDefaultInstance());
                    return subscriptionBuilder;
                case PUSH:
                    // A push type needs its push config to be present. When both it and a BigQuery
                    // config are missing, control ends at the delivery-type validation error.
                    if(deliveryConfig.getPushConfig()!=null){
                        PushConfig pushConfig = getPushConfig(deliveryConfig.getPushConfig());
                        subscriptionBuilder = subscriptionBuilder.setPushConfig(pushConfig);
                        return subscriptionBuilder;
                    }
                case BIGQUERY:
                    if(deliveryConfig.getBigQueryConfig() != null) {
                        BigQueryConfig bigQueryConfig = getBigQueryConfig(deliveryConfig.getBigQueryConfig());
                        subscriptionBuilder = subscriptionBuilder.setBigqueryConfig(bigQueryConfig);
                        return subscriptionBuilder;
                    }
                default:
                    throw new PubSubException(RB.getString(PubSubClientImpl.class, "SUBSCRIPTION_DELIVERY_TYPE_VALIDATION", deliveryType.toString()));
            }
        }
    }

    /**
     * Builds the push endpoint config. Endpoint, attributes and OIDC token are each optional, and
     * the token is built only when requested, carrying whichever of its two fields were given.
     */
    private PushConfig getPushConfig(SubscriptionMetadataPushConfigRequest request) {
        PushConfig.Builder pushConfigBuilder = PushConfig.newBuilder();
        String pushEndpoint = request.getPushEndpoint();
        Map<String,String> attributes = request.getAttributes();
        SubscriptionMetadataOidcTokenRequest oidcTokenRequest = request.getOidcToken();
        PushConfig.OidcToken oidcToken = null;

        if(oidcTokenRequest != null){
            PushConfig.OidcToken.Builder oidcTokenBuilder = PushConfig.OidcToken.newBuilder();

            if(oidcTokenRequest.getServiceAccountEmail() != null){
                oidcTokenBuilder = oidcTokenBuilder.setServiceAccountEmail(oidcTokenRequest.getServiceAccountEmail());
            }

            if(oidcTokenRequest.getAudience() != null){
                oidcTokenBuilder = oidcTokenBuilder.setAudience(oidcTokenRequest.getAudience());
            }
            oidcToken = oidcTokenBuilder.build();
        }

        if(pushEndpoint != null){
            pushConfigBuilder = pushConfigBuilder.setPushEndpoint(pushEndpoint);
        }

        if(attributes != null){
            pushConfigBuilder = pushConfigBuilder.putAllAttributes(attributes);
        }

        if(oidcToken != null) {
            pushConfigBuilder = pushConfigBuilder.setOidcToken(oidcToken);
        }

        return pushConfigBuilder.build();
    }

    /**
     * Copies only the BigQuery fields that are present. isUseTableSchema feeds setUseTopicSchema
     * and isWriteSchema feeds setWriteMetadata.
     */
    private BigQueryConfig getBigQueryConfig(SubscriptionMetadataBigQueryConfigRequest request) {
        BigQueryConfig.Builder bigQueryConfigBuilder = BigQueryConfig.newBuilder();

        if(request.getTable() != null){
            bigQueryConfigBuilder = bigQueryConfigBuilder.setTable(request.getTable());
        }

        if(request.isUseTableSchema() != null){
            bigQueryConfigBuilder = bigQueryConfigBuilder.setUseTopicSchema(request.isUseTableSchema());
        }

        if(request.isWriteSchema() != null){
            bigQueryConfigBuilder = bigQueryConfigBuilder.setWriteMetadata(request.isWriteSchema());
        }

        if(request.isDropUnknownFields() != null){
            bigQueryConfigBuilder = bigQueryConfigBuilder.setDropUnknownFields(request.isDropUnknownFields());
        }

        return bigQueryConfigBuilder.build();
    }

    /**
     * The dead-letter topic arrives as a short id and is converted into a full topic name in the
     * same project. Max delivery attempts is copied when given.
     */
    private DeadLetterPolicy getDeadLetterPolicy(SubscriptionMetadataDeadLetterPolicyRequest request) {
        DeadLetterPolicy.Builder deadLetterPolicyBuilder = DeadLetterPolicy.newBuilder();

        if(request.getDeadLetterTopic() != null){
            String deadLetterTopicName = nameTransformer.getTopicName(request.getDeadLetterTopic());
            deadLetterPolicyBuilder = deadLetterPolicyBuilder.setDeadLetterTopic(deadLetterTopicName);
        }

        if(request.getMaxDeliveryAttempts() != null){
            deadLetterPolicyBuilder = deadLetterPolicyBuilder.setMaxDeliveryAttempts(request.getMaxDeliveryAttempts());
        }
        return deadLetterPolicyBuilder.build();
    }

    /**
     * Either backoff may be omitted. An omitted backoff stays unset in the RetryPolicy.
     */
    private RetryPolicy getRetryPolicy(SubscriptionMetadataRetryPolicyRequest request) {
        RetryPolicy.Builder retryPolicyBuilder = RetryPolicy.newBuilder();

        if(request.getMinimumBackoff() != null){
            retryPolicyBuilder = retryPolicyBuilder.setMinimumBackoff(request.getMinimumBackoff());
        }

        if(request.getMaximumBackoff() != null){
            retryPolicyBuilder = retryPolicyBuilder.setMaximumBackoff(request.getMaximumBackoff());
        }
        return retryPolicyBuilder.build();
    }

    /**
     * Called first in most not-found handlers. When the service message reports that the project
     * is missing or inaccessible, it rethrows with that message. Otherwise it returns so the
     * caller can throw its resource-specific message.
     */
    private void validateIfProjectIDExists(NotFoundException nfe)
    {
        if(nfe.getMessage() != null && nfe.getMessage().contains("Requested project not found or user does not have access to it")) {
            throw new PubSubException(nfe.getMessage(), nfe);
        }
    }

    /**
     * Converts a parse failure into INVALID_SCHEMA_DEFINITION quoting the definition. For any
     * other error it returns without throwing, so the caller's generic wrap applies.
     */
    private void handleInvalidSchemaDefinitionError(String schemaDefinition, Exception ex)
    {
        if(isSchemaDefinitionInvalid(ex))
        {
            throw new PubSubException(RB.getString(PubSubClientImpl.class, "INVALID_SCHEMA_DEFINITION", schemaDefinition), ex);
        }
    }

    /**
     * True only for an InvalidArgumentException whose message contains one of the two schema
     * parse-failure texts. Other errors, or a null message, give false.
     */
    private static boolean isSchemaDefinitionInvalid(Exception ex) {
        return ex instanceof InvalidArgumentException && ex.getMessage() != null && (ex.getMessage().contains("Invalid schema definition: Could not parse schema.") || ex.getMessage().contains("Invalid schema message: Could not parse schema:"));
    }
}
