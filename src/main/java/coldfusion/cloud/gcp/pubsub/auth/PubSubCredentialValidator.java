/*
 * Resolves Google credentials and a project id for Pub/Sub from a GCPCredential when the object is
 * constructed. A JSON key path, either a VFS path or a local file, is read into GoogleCredentials.
 * Without a path, application default credentials are used. The project id is then worked out from
 * the credential, the given value or environment defaults. Service account, impersonated and
 * identity pool credentials are scoped to the Pub/Sub scopes. Getters return the stored results,
 * and every failure surfaces as a PubSubException.
 */
package coldfusion.cloud.gcp.pubsub.auth;

import coldfusion.cloud.gcp.GCPCredential;
import coldfusion.cloud.gcp.pubsub.PubSubConstants;
import coldfusion.cloud.gcp.pubsub.exception.PubSubException;
import coldfusion.cloud.gcp.pubsub.impl.PubSubClientImpl;
import coldfusion.cloud.gcp.pubsub.utils.PubSubServiceUtils;
import coldfusion.log.CFLogs;
import coldfusion.log.Logger;
import coldfusion.util.RB;
import coldfusion.vfs.VFSFileFactory;

import com.google.auth.oauth2.GoogleCredentials;
import com.google.auth.oauth2.IdentityPoolCredentials;
import com.google.auth.oauth2.ImpersonatedCredentials;
import com.google.auth.oauth2.ServiceAccountCredentials;
import com.google.cloud.ServiceOptions;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

public class PubSubCredentialValidator {

    /**
     * Starts as the value given in GCPCredential and is then replaced by the resolved project id.
     */
    private String projectId;
    private String credentialJSONFilePath;
    private GoogleCredentials gcpCredentials;

    private static final Logger logger = CFLogs.SERVER_LOG;

    /**
     * All resolution happens here, so a bad path or a missing project id fails construction.
     */
    public PubSubCredentialValidator(GCPCredential credential) {
        populateCredentials(credential);
    }

    public String getProjectId() {
        return projectId;
    }

    public String getCredentialJSONFilePath() {
        return credentialJSONFilePath;
    }

    public GoogleCredentials getGcpCredentials() {
        return gcpCredentials;
    }

    private void populateCredentials(GCPCredential credential) {
        // With a security manager installed, the work runs inside doPrivileged so the file reads
        // and default lookups use this code's own permissions rather than those of its callers.
        if (System.getSecurityManager() == null) {
            _populateCredentials(credential);
        } else {
            AccessController.doPrivileged(new PrivilegedAction() {
                @Override
                public Object run() {
                    PubSubCredentialValidator.this._populateCredentials(credential);
                    return null;
                }
            });
        }
    }

	private void _populateCredentials(GCPCredential credential) {
		// A null credential leaves all three fields null, and no default lookup is attempted.
		if (credential != null) {
			projectId = credential.getProjectId();
			credentialJSONFilePath = credential.getCredentialJSONFilePath();

			if (!PubSubServiceUtils.isNullOrEmpty(credentialJSONFilePath)) {
				InputStream inputStream = null;

				if (credentialJSONFilePath instanceof String) {
					// VFS paths are opened through VFSFileFactory and other paths as local files.
					// A missing file is logged and rethrown as a PubSubException.
					if (VFSFileFactory.checkIfVFile(credentialJSONFilePath)) {
						try {
							inputStream = VFSFileFactory.getInputStream(credentialJSONFilePath);
						} catch(FileNotFoundException e) {
							logger.error(e.getMessage(), e);
							throw new PubSubException(e.getMessage(), e);
						}
					} else {
						try {
							inputStream = new FileInputStream(credentialJSONFilePath);
						} catch(FileNotFoundException e) {
							logger.error(e.getMessage(), e);
							throw new PubSubException(e.getMessage(), e);
						}
					}
				}

				// Initialize the credentials Object
				if (inputStream != null) {
					// The finally block closes the stream whether or not parsing succeeds. A
					// failure to close is rethrown without being logged.
					try {
						gcpCredentials = GoogleCredentials.fromStream(inputStream);
					} catch (IOException ioe) {
						logger.error(ioe.getMessage(), ioe);
						throw new PubSubException(ioe.getMessage(), ioe);
					} finally {
						try {
							inputStream.close();
						} catch (IOException e) {
							throw new PubSubException(e.getMessage(), e);
						}
					}
				}
			}

			// Reached when no path was given. Application default credentials are then tried, and
			// failing that lookup aborts construction.
			if (gcpCredentials == null) {
				try {
					gcpCredentials = GoogleCredentials.getApplicationDefault();
				} catch (IOException ioe) {
					throw new PubSubException(ioe.getMessage(), ioe);
				}
			}

			// Retrieve the ProjectID from the Resolved Credentials
			projectId = extractProjectIDFromGoogleCredentials(gcpCredentials);

			if (gcpCredentials != null) {
				// createScoped returns a new credential object, so the field is reassigned.
				// Credential types other than these three are kept as they are.
				if (gcpCredentials instanceof ServiceAccountCredentials) {
					ServiceAccountCredentials scopeUpdateCredential = (ServiceAccountCredentials) gcpCredentials;
					gcpCredentials = scopeUpdateCredential.createScoped(PubSubConstants.GCP_PUBSUB_SCOPES);
				}
				if (gcpCredentials instanceof ImpersonatedCredentials) {
					ImpersonatedCredentials scopeUpdateCredential = (ImpersonatedCredentials) gcpCredentials;
					gcpCredentials = scopeUpdateCredential.createScoped(PubSubConstants.GCP_PUBSUB_SCOPES);
				}

				if (gcpCredentials instanceof IdentityPoolCredentials) {
					IdentityPoolCredentials identityPoolCredentials = (IdentityPoolCredentials) gcpCredentials;
					gcpCredentials = identityPoolCredentials.createScoped(PubSubConstants.GCP_PUBSUB_SCOPES);
				}
			}
		}
	}

    /**
     * Tries the service account key's project id first, then the GCPCredential value, then
     * ServiceOptions.getDefaultProjectId, and throws if all are null or empty. For example, a
     * service account key without a project id plus a GCPCredential project id "p1" resolves to
     * "p1".
     */
    private String extractProjectIDFromGoogleCredentials(GoogleCredentials googleCredentials) {
        String projectId = "";
        if (googleCredentials instanceof ServiceAccountCredentials) {
            projectId = ((ServiceAccountCredentials)googleCredentials).getProjectId();
        }
        // If invalid try getting from Credential or global field itself
        if (PubSubServiceUtils.isNullOrEmpty(projectId)) {
            projectId = this.projectId;
        }
        // If projectId not present in credential object OR as Json field
        // try getting from env variable
        if (PubSubServiceUtils.isNullOrEmpty(projectId)) {
            projectId = ServiceOptions.getDefaultProjectId();
        }
        if (PubSubServiceUtils.isNullOrEmpty(projectId)) {
            throw new PubSubException(RB.getString(PubSubClientImpl.class, "PROJECTID_NULL_EMPTY"));
        }
        return projectId;
    }

}
