package coldfusion.cloud.gcp.pubsub;

/**
 * What flow control does when a limit is exceeded. The constants are upper-case so that input can
 * be matched after upper-casing; toString gives the spelling of gax's
 * FlowController.LimitExceededBehavior constants.
 */
public enum LimitExceededBehaviorType {
    /** Fail the request. */
    THROWEXCEPTION("ThrowException"),
    /** Wait until there is room. */
    BLOCK("Block"),
    /** Do no flow control. */
    IGNORE("Ignore");

    /**
     * Must keep the exact spelling of the gax constant; name() gives the upper-case form that
     * input is matched against.
     */
    private final String gaxName;

    LimitExceededBehaviorType(String gaxName) {
        this.gaxName = gaxName;
    }

    /**
     * Returns the name of the matching gax constant.
     */
    @Override
    public String toString() {
        return gaxName;
    }
}
