package oracle.dbtools.raptor.cloud.connection;

import oracle.dbtools.raptor.cloud.auth.CloudProtocolException;

/**
 * A JSON response was missing, malformed, or an error page came instead.
 */
public class JSONProtocolException extends CloudProtocolException {

    private static final long serialVersionUID = 1L;

    public JSONProtocolException(String message) {
        super(message);
    }

    public JSONProtocolException(String message, String details) {
        super(message, details, null);
    }

    /**
     * @param details the body that came with the failure
     * @param detailsType the media type of the body
     */
    public JSONProtocolException(String message, String details, String detailsType) {
        super(message, details, detailsType);
    }
}
