package oracle.dbtools.raptor.connections;

/**
 * A connection listener that ignores every event it does not override (see ConnectionAdapter).
 */
public abstract class AbstractConnectionListener extends ConnectionAdapter
{
}
