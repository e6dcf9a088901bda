package oracle.dbtools.raptor.onsd.connection;

/**
 * A NoSQL connection could not be made or used.
 */
public class NSConnectionException extends Exception
{
    private static final long serialVersionUID = 1L;

    public NSConnectionException(String message)
    {
        super(message);
    }

    public NSConnectionException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }
}
