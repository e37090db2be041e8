package coldfusion.cloud.gcp;

import java.util.Objects;

/**
 * Stand-in for the host's shared cloud module GCPCredential: the Google Cloud credential a script
 * names, that is the project id and the path of a service-account key file (either may be null,
 * in which case application default credentials and the default project are used). Equal values
 * give equal credentials, so clients can be cached per credential.
 */
public class GCPCredential {

    private String projectId;
    private String credentialJSONFilePath;

    /** Creates an empty credential. */
    public GCPCredential() {
    }

    /** Returns the project id. */
    public String getProjectId() {
        return projectId;
    }

    /** Sets the project id. */
    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    /** Returns the path of the service-account key file. */
    public String getCredentialJSONFilePath() {
        return credentialJSONFilePath;
    }

    /** Sets the path of the service-account key file. */
    public void setCredentialJSONFilePath(String credentialJSONFilePath) {
        this.credentialJSONFilePath = credentialJSONFilePath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GCPCredential that = (GCPCredential) o;
        return Objects.equals(projectId, that.projectId)
                && Objects.equals(credentialJSONFilePath, that.credentialJSONFilePath);
    }

    @Override
    public int hashCode() {
        return Objects.hash(projectId, credentialJSONFilePath);
    }
}
