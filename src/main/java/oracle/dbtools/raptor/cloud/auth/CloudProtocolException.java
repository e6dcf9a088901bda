package oracle.dbtools.raptor.cloud.auth;

import java.io.IOException;

/**
 * A failure reported by a cloud REST service. It may carry the body the service sent with the
 * error (the additional details) and that body's media type, which the error dialog shows.
 */
public class CloudProtocolException extends IOException {

    private static final long serialVersionUID = 1L;

    private final String m_details;
    private final String m_detailsType;

    public CloudProtocolException(String message) {
        this(message, null, null);
    }

    public CloudProtocolException(Throwable cause) {
        super(cause);
        m_details = null;
        m_detailsType = null;
    }

    /**
     * @param message the failure
     * @param details the body that came with the failure, or null
     * @param detailsType the media type of the body, e.g. "text/html", or null
     */
    public CloudProtocolException(String message, String details, String detailsType) {
        super(message);
        m_details = details;
        m_detailsType = detailsType;
    }

    public String getAdditionalDetails() {
        return m_details;
    }

    public String getDetailsType() {
        return m_detailsType;
    }
}
