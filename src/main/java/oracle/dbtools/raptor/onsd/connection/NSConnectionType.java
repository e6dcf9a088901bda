package oracle.dbtools.raptor.onsd.connection;

/**
 * A kind of NoSQL connection. Each kind is one shared instance, compared with ==.
 */
public abstract class NSConnectionType
{
    public abstract String getType();

    @Override
    public String toString()
    {
        return getType();
    }
}
