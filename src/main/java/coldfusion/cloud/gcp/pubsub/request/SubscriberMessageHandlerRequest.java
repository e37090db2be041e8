/*
 * Carries the success and error closures plus an acknowledgement flag for handling subscriber
 * messages; all three are plain get/set values with no logic.
 */
package coldfusion.cloud.gcp.pubsub.request;

import coldfusion.runtime.Closure;

import java.util.Objects;

public class SubscriberMessageHandlerRequest {
    private Closure onSuccess;
    private Closure onError;
    private Boolean isAckResponseEnabled;

    public SubscriberMessageHandlerRequest() {
        // Starts false rather than null, so getAckResponseEnabled returns a value unless null is
        // set explicitly.
        isAckResponseEnabled = Boolean.FALSE;
    }

    public Closure getSuccessHandler() {
        return onSuccess;
    }

    public void setSuccessHandler(Closure onSuccess) {
        this.onSuccess = onSuccess;
    }

    public Closure getErrorHandler() {
        return onError;
    }

    public void setErrorHandler(Closure onError) {
        this.onError = onError;
    }

    public void setAckResponseEnabled(Boolean ackResponseEnabled) {
        isAckResponseEnabled = ackResponseEnabled;
    }

    public Boolean getAckResponseEnabled() {
        return isAckResponseEnabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof, unlike the getClass check in the other request types, lets a subclass
        // instance compare equal; the closures are compared with their own equals.
        if (!(o instanceof SubscriberMessageHandlerRequest)) return false;
        SubscriberMessageHandlerRequest that = (SubscriberMessageHandlerRequest) o;
        return Objects.equals(getSuccessHandler(), that.getSuccessHandler()) &&
                Objects.equals(getErrorHandler(), that.getErrorHandler()) &&
                Objects.equals(getAckResponseEnabled(), that.getAckResponseEnabled());
    }

    @Override
    public int hashCode() {
        // Hashes the same three values that equals compares.
        return Objects.hash(getSuccessHandler(), getErrorHandler(), getAckResponseEnabled());
    }
}
