/*
 * Declares the operations on a Pub/Sub snapshot: reading its id, name, topic, expiry and labels,
 * changing labels, deleting it and working with its IAM policy. Arguments are plain Maps and
 * results are ColdFusion runtime types.
 */
package coldfusion.cloud.gcp.pubsub;

import coldfusion.runtime.OleDateTime;
import coldfusion.runtime.Struct;

import com.google.pubsub.v1.Snapshot;

import java.util.Map;

public interface PubSubSnapshot {

	public String getId();

	public String getName();

	public String getTopic();

	/**
	 * Returns the expiry as a ColdFusion date value; hasExpireTime reports whether one is set.
	 */
	public OleDateTime getExpireTime();

	public boolean hasExpireTime();

	public boolean containsLabels(String key);

	public Map<String, String> getLabels();

	public void setLabels(Map<String, String> labels);

	public void addLabels(Map<String, String> labels);

	public Struct delete();

	public Struct getIAMPolicy(Map struct);

	public Struct setIAMPolicy(Map struct);

	public Struct addIAMPolicy(Map struct);

	public Struct testIAMPermissions(Map struct);

	/**
	 * Exposes the Google Pub/Sub Snapshot message type for callers that need fields not surfaced
	 * above.
	 */
	public Snapshot getSnapshot();

}
