/*
 * Node that lists every schema of the factory's database as a schema instance and falls back to
 * the default schema when none are listed. It reports progress to an optional listener: one opened
 * call, one fetch per schema, then closed.
 */
package oracle.dbtools.raptor.navigator.db.dbapi;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.db.model.DBSchemas;
import oracle.dbtools.raptor.navigator.db.model.DBSchemasInstance;
import oracle.dbtools.raptor.query.QueryProgressListener;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;
import oracle.javatools.db.Schema;

class MetadataSchemasInstance
    extends MetadataInstance
    implements DBSchemasInstance {
    MetadataSchemasInstance(MetadataObjectFactory factory,
                            DBSchemas desc) {
        super(factory, desc);
    }

    public List<DBChildInstance> listChildren() {
        return listChildren(null);
    }
    
    /**
     * Each call queries the database again, and nothing is cached; a null listener simply gets no
     * calls.
     */
    public List<DBChildInstance> listChildren(QueryProgressListener listener) {
        List<DBChildInstance> children = new ArrayList<>();
        Database db = getDatabase();

        if (listener != null) {
            listener.rsOpened();
        }
        try {
            // A null array is treated like an empty one and leads to the default-schema fallback.
            Schema[] schemas = db.listSchemas();
            if (schemas != null) {
                for (Schema schema : schemas) {
                    if (listener != null) {
                        listener.rsRowFetched();
                    }
                    children.add(m_factory.createSchemaInstance(schema));
                }
            } 

            if (children.size() == 0) {
                // last resort: fall back to the default schema
                Schema ps = db.getDefaultSchema();
                // With no default schema either, an empty list is returned.
                if (ps != null) {
                    children.add(m_factory.createSchemaInstance(ps));
                } 
            }
            
            
        } catch (DBException exc) {
            // After a DBException, the schemas added so far are still returned, possibly none. An
            // exception from listSchemas skips the fallback.
            ExceptionHandler.handleException(exc);
        } finally {
            // This is reached with or without a DBException, so the listener always gets a
            // close call.
            if (listener != null) {
                listener.rsClosed();
            }
        }
        return children;
    }

    public boolean isFiltered() {
        return false;
    }

    public void clearFilter() {
        // Nothing
    }

    public boolean promptForFilter() {
        return false;
    }

    public boolean canHaveFilter() {
        return false;
    }
}
