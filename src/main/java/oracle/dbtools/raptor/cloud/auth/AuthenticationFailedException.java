package oracle.dbtools.raptor.cloud.auth;

import org.apache.http.StatusLine;

/**
 * Authentication with a cloud service failed: the credentials were refused, the token could not be
 * read, or the service answered 401 to a request.
 */
public class AuthenticationFailedException extends CloudProtocolException {

    private static final long serialVersionUID = 1L;

    private final transient StatusLine m_statusLine;

    public AuthenticationFailedException(String message) {
        super(message);
        m_statusLine = null;
    }

    public AuthenticationFailedException(Throwable cause) {
        super(cause);
        m_statusLine = null;
    }

    /**
     * The error code and description of an OAuth error response.
     */
    public AuthenticationFailedException(String error, String description) {
        super(description != null ? (error != null ? error + ": " + description : description) : error);
        m_statusLine = null;
    }

    public AuthenticationFailedException(String message, String details, String detailsType) {
        super(message, details, detailsType);
        m_statusLine = null;
    }

    /**
     * The service refused a request with this status.
     */
    public AuthenticationFailedException(StatusLine statusLine) {
        super(statusLine.toString());
        m_statusLine = statusLine;
    }

    /**
     * The status of the refused request, or null when the failure did not come from one.
     */
    public StatusLine getStatusLine() {
        return m_statusLine;
    }

    /**
     * True when the user canceled the authentication.
     */
    public boolean isCanceled() {
        return false;
    }
}
