package oracle.dbtools.raptor.cloud.connection;

import java.util.EventObject;

/**
 * A cloud connection was added, removed, changed, opened or closed.
 */
public class CConnectionEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String m_connectionName;

    public CConnectionEvent(CConnections source, String connectionName) {
        super(source);
        m_connectionName = connectionName;
    }

    public String getConnectionName() {
        return m_connectionName;
    }
}
