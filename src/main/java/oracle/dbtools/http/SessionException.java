package oracle.dbtools.http;

/**
 * A REST session could not be opened, or a request on it failed. The cause, when there is one,
 * is the underlying I/O, protocol or authentication failure.
 */
public class SessionException extends Exception {

    private static final long serialVersionUID = 1L;

    public SessionException(String message) {
        super(message);
    }

    public SessionException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
