package oracle.dbtools.raptor.metrics.sqlsource;

import oracle.dbtools.raptor.metrics.engine.SourceInstance;
import oracle.dbtools.raptor.metrics.engine.SourceType;

/**
 * The type of the sources that run SQL jobs on Oracle database connections.
 */
public class SQLSourceType extends SourceType {

    /** The connection type of the item ids of SQL sources. */
    public static final String CONNECTION_TYPE = "oracle";

    public SQLSourceType() {
        super();
    }

    @Override
    public String getConnectionTypeName() {
        return CONNECTION_TYPE;
    }

    @Override
    protected SourceInstance newSource(String connectionName) {
        return new SQLSourceInstance(this, connectionName);
    }
}
