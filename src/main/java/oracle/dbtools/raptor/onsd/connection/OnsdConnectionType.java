/*
 * The single shared type for Oracle NoSQL store connections, reached through getInstance. The
 * private constructor keeps it to one instance, so types can be compared with ==.
 */
package oracle.dbtools.raptor.onsd.connection;

/**
 * Connections to an Oracle NoSQL store.
 */
public final class OnsdConnectionType extends NSConnectionType
{
    private static final OnsdConnectionType INSTANCE = new OnsdConnectionType();

    public static OnsdConnectionType getInstance()
    {
        return INSTANCE;
    }

    private OnsdConnectionType()
    {
    }

    @Override
    public String getType()
    {
        return NSConnectionInfoFactory.TYPE;
    }
}
