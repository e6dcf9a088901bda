/*
 * Produces the schema nodes under a connection by listing the database's schemas and wrapping each
 * one through the factory. An optional progress listener is told when the listing opens, once per
 * schema fetched, and when it closes. The close call sits in a finally block, so it follows the
 * open call even when listing fails. Filtering is not offered, so the filter queries answer false
 * and clearing does nothing.
 */
package oracle.dbtools.raptor.navigator.db.jdbc;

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

class JDBCSchemasInstance extends JDBCInstance implements DBSchemasInstance {
  JDBCSchemasInstance(JDBCNavProvider navProvider, DBSchemas desc) {
    super(navProvider, desc);
  }

  public boolean canHaveFilter() {
    return false;
  }

  public List<DBChildInstance> listChildren() {
    // Passing null skips all progress notifications.
    return listChildren(null);
  }

  public List<DBChildInstance> listChildren(QueryProgressListener provider) {
    List<DBChildInstance> result = new ArrayList<DBChildInstance>();
    Database database = getDatabase();
    if (provider != null) {
      provider.rsOpened();
    }
    try {
      Schema[] schemas = database.listSchemas();
      if (schemas != null) {
        for (Schema schema : schemas) {
          if (provider != null) {
            provider.rsRowFetched();
          }
          result.add(m_factory.createSchemaInstance(schema));
        }
      }
      // fall back to the default schema when none are listed
      if (result.size() == 0) {
        Schema schema = database.getDefaultSchema();
        if (schema != null) {
          result.add(m_factory.createSchemaInstance(schema));
        }
      }
    } catch (DBException e) {
      // After a DBException, the schemas added before the failure are still returned.
      ExceptionHandler.handleException(e);
    } finally {
      if (provider != null) {
        provider.rsClosed();
      }
    }
    return result;
  }

  public boolean isFiltered() {
    return false;
  }

  public void clearFilter() {
  }

  public boolean promptForFilter() {
    return false;
  }
}
