/*
 * Declares the operations on a Pub/Sub topic: its settings and labels, IAM calls, publishing, and
 * creating, finding, updating, detaching and listing its subscriptions and snapshots. Subscription
 * lookups return PubSubSubscription handles, and most other calls return Structs.
 */
package coldfusion.cloud.gcp.pubsub;

import coldfusion.runtime.Struct;
import coldfusion.runtime.async.Future;

import com.google.pubsub.v1.Topic;

import java.util.List;
import java.util.Map;

public interface PubSubTopic {

	public String getId();

	public String getName();

	public void setKmsKeyName(String kmsKeyName);

	public void setMessageRetentionDuration(String messageRetentionDuration);

	public void setMessageStoragePolicy(List<String> messageStoragePolicy);

	public void setLabels(Map<String, String> labels);

	public void addLabels(Map<String, String> labels);

	public String getKmsKeyName();

	public String getMessageRetentionDuration();

	public List<String> getMessageStoragePolicy();

	public Map<String, String> getLabels();

	public Struct getSchemaSettings();

	public boolean containsLabels(String key);

	public void delete();

	public Struct getIAMPolicy(Map struct);

	public Struct setIAMPolicy(Map struct);

	public Struct addIAMPolicy(Map struct);

	public Struct testIAMPermissions(Map struct);

	/**
	 * Publishing returns a ColdFusion async Future rather than a Struct.
	 */
	public Future publish(Map struct);

	public Struct publishAllOutstanding();

	/**
	 * Takes an ordering key as a String.
	 */
	public Struct resumePublish(String orderKey);

	/**
	 * Has two forms: one takes a full options Map, the other only a subscription id.
	 */
	public PubSubSubscription subscribe(Map struct);

	public PubSubSubscription subscribe(String subscriptionId);

	public PubSubSubscription getSubscription(String id);

	public PubSubSubscription updateSubscription(Map struct);

	public Struct deleteSubscription(String id);

	public Struct detachSubscription(String id);

	/**
	 * Each list call has a form with no arguments and a form that takes an options Map.
	 */
	public Struct listSubscriptions();

	public Struct listSubscriptions(Map struct);

	public Struct listSnapshots();

	public Struct listSnapshots(Map struct);

	public Topic getTopic();
}
