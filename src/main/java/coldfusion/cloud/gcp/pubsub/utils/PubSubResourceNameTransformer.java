package coldfusion.cloud.gcp.pubsub.utils;

import coldfusion.cloud.gcp.pubsub.exception.PubSubException;
import coldfusion.cloud.gcp.pubsub.impl.PubSubClientImpl;
import coldfusion.cloud.gcp.validator.GCPResourceNameValidator;
import coldfusion.util.RB;

import com.google.pubsub.v1.ProjectName;
import com.google.pubsub.v1.SchemaName;
import com.google.pubsub.v1.SnapshotName;
import com.google.pubsub.v1.SubscriptionName;
import com.google.pubsub.v1.TopicName;

/**
 * Utility class for transforming and generating fully qualified resource names for Google Cloud Pub/Sub resources.
 * 
 * <p>This class provides methods to generate fully qualified resource names (FQRN) for various Pub/Sub resources
 * including projects, topics, subscriptions, snapshots, and schemas. It handles resource name validation
 * and transformation based on the provided project ID.</p>
 * 
 */
public class PubSubResourceNameTransformer {

    /**
     * Enum representing different types of Pub/Sub resources that can be resolved to fully qualified names.
     */
    private enum ResourceNameResolver {
        /** Represents Pub/Sub topics */
        TOPICS("topics"),
        /** Represents Pub/Sub subscriptions */
        SUBSCRIPTIONS("subscriptions"),
        /** Represents Pub/Sub snapshots */
        SNAPSHOTS("snapshots"),
        /** Represents Pub/Sub schemas */
        SCHEMAS("schemas");

        /**
         * Path segment matched by getFQRN when deciding whether a name is already fully qualified.
         */
        private String resourceType;

        /**
         * Constructor for ResourceNameResolver enum.
         *
         * @param resourceType the string representation of the resource type
         */
        ResourceNameResolver(String resourceType) {
            this.resourceType = resourceType;
        }

        /**
         * Generates a fully qualified resource name for the given resource.
         *
         * <p>This method checks if the resource name is already in FQRN format. If not, it constructs
         * the FQRN by combining the project ID and resource name according to the resource type.</p>
         *
         * @param projectId the Google Cloud project ID
         * @param resourceName the name of the resource (can be FQRN or simple name)
         * @return the fully qualified resource name
         * @throws PubSubException if the resource type is not supported
         */
        public String getFQRN(String projectId, String resourceName) {
            // A name holding "projects/" and the type segment anywhere is returned untouched: it
            // is not trimmed, and its project may differ from projectId.
            if (resourceName.contains("projects/") && resourceName.contains(resourceType)) {
                return resourceName;
            }

            // Every constant has a case, so default is reached only if a constant is added without
            // one.
            switch (this) {
                case TOPICS:
                    // The id is trimmed before formatting, e.g. project "p" and " orders " give
                    // "projects/p/topics/orders".
                    return TopicName.of(projectId, resourceName.trim()).toString();
                case SUBSCRIPTIONS:
                    return SubscriptionName.of(projectId, resourceName.trim()).toString();
                case SNAPSHOTS:
                    return SnapshotName.of(projectId, resourceName.trim()).toString();
                case SCHEMAS:
                    return SchemaName.of(projectId, resourceName.trim()).toString();
                default:
                    throw new PubSubException(RB.getString(PubSubClientImpl.class, "RESOURCE_NAME_RESOLUTION_FAILED", resourceName));
            }
        }

    }

    private final String projectId;

    /**
     * Constructor for PubSubResourceNameTransformer.
     *
     * @param projectId the Google Cloud project ID
     */
    public PubSubResourceNameTransformer(String projectId) {
        this.projectId = projectId;
    }

    /**
     * Gets the fully qualified project name.
     *
     * @return the fully qualified project name
     */
    public String getProjectName() {
        // E.g. project "p" gives "projects/p".
        return ProjectName.of(projectId).toString();
    }

    /**
     * Generates a fully qualified topic name.
     *
     * @param topicId the topic identifier
     * @return the fully qualified topic name
     * @throws PubSubException if topicId is null or empty
     */
    public String getTopicName(String topicId) {
        // Null and blank ids are stopped before the validator, so it never sees them.
        if (PubSubServiceUtils.isNullOrEmpty(topicId)) {
            throw new PubSubException(RB.getString(PubSubClientImpl.class, "TOPIC_NULL_EMPTY"));
        }

        // Validate the topic name
        GCPResourceNameValidator.TOPIC.validate(topicId);

        // The validator gets the untrimmed id, and a full "projects/..." name passes through
        // unchanged after validation.
        return ResourceNameResolver.TOPICS.getFQRN(projectId, topicId);
    }

    /**
     * Generates a fully qualified subscription name.
     *
     * @param subscriptionId the subscription identifier
     * @return the fully qualified subscription name
     * @throws PubSubException if subscriptionId is null or empty
     */
    public String getSubscriptionName(String subscriptionId) {
        if (PubSubServiceUtils.isNullOrEmpty(subscriptionId)) {
            throw new PubSubException(RB.getString(PubSubClientImpl.class, "SUBSCRIPTION_NULL_EMPTY"));
        }

        // Validate the subscription name
        GCPResourceNameValidator.SUBSCRIPTION.validate(subscriptionId);

        return ResourceNameResolver.SUBSCRIPTIONS.getFQRN(projectId, subscriptionId);
    }

    /**
     * Generates a fully qualified snapshot name.
     *
     * @param snapshotId the snapshot identifier
     * @return the fully qualified snapshot name
     * @throws PubSubException if snapshotId is null or empty
     */
    public String getSnapshotName(String snapshotId) {
        if (PubSubServiceUtils.isNullOrEmpty(snapshotId)) {
            throw new PubSubException(RB.getString(PubSubClientImpl.class, "SNAPSHOT_NULL_EMPTY"));
        }

        // Validate the snapshot name
        GCPResourceNameValidator.SNAPSHOT.validate(snapshotId);

        return ResourceNameResolver.SNAPSHOTS.getFQRN(projectId, snapshotId);
    }

    /**
     * Generates a fully qualified schema name.
     *
     * @param schemaId the schema identifier
     * @return the fully qualified schema name
     * @throws PubSubException if schemaId is null or empty
     */
    public String getSchemaName(String schemaId) {
        if (PubSubServiceUtils.isNullOrEmpty(schemaId)) {
            throw new PubSubException(RB.getString(PubSubClientImpl.class, "SCHEMA_NULL_EMPTY"));
        }

        // Validate the schema name
        GCPResourceNameValidator.SCHEMA.validate(schemaId);

        return ResourceNameResolver.SCHEMAS.getFQRN(projectId, schemaId);
    }
}
