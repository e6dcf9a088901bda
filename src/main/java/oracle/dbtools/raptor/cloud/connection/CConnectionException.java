package oracle.dbtools.raptor.cloud.connection;

/**
 * A request on a cloud connection failed, or the connection is closed.
 */
public class CConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public CConnectionException(String message) {
        super(message);
    }

    public CConnectionException(Throwable cause) {
        super(cause);
    }
}
