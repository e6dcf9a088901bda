/*
 * Lists the schemas on a connection, optionally within a parent catalog. The query is chosen for
 * the factory's version at construction. listChildren runs it with the connection locked and turns
 * each row with a non-null SCHEMA into an XmlSchemaInstance. That instance takes all the row's
 * columns as properties and shares the single schema descriptor.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.navigator.ObjectQueryInstance;
import oracle.dbtools.raptor.navigator.db.model.DBCatalogInstance;
import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.db.model.DBSchemas;
import oracle.dbtools.raptor.navigator.db.model.DBSchemasInstance;
import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.dbtools.raptor.query.QueryProgressListener;

class XmlSchemasInstance extends AbstractFilterableItemInstance implements DBSchemasInstance {

  private DBCatalogInstance m_catalog;
  
  XmlSchemasInstance(XmlObjectFactory factory, XmlSchemasImpl impl, DBCatalogInstance catalog) {
    super(factory, impl, impl.getQueries().getQuery(factory.getVersion()));
    setDescriptor(impl);
    m_catalog = catalog;
  }

  public List<DBChildInstance> listChildren() throws SQLException, AbortException {
    return listChildren(null);
  }

  public List<DBChildInstance> listChildren(QueryProgressListener listener) throws SQLException, AbortException {
    List<DBChildInstance> list = new ArrayList<DBChildInstance>();

    ObjectQueryInstance query = getQueryInstance(m_catalog, false);
    Iterator<Map<String, Object>> iter = null;
    // The lock covers only the call that starts the query; rows are read after the connection is
    // unlocked.
    lockConnection("listChildren");
    try {
      iter = query.executeQuery(getObjectFactory().getConnection(), listener);
    } finally {
      unlockConnection();
    }
    while (iter.hasNext()) {
      Map<String, Object> row = iter.next();
      // Rows without a SCHEMA value are skipped, so the list can be shorter than the result set.
      if (row.get("SCHEMA") != null) {
        XmlSchemaInstance si = new XmlSchemaInstance((XmlObjectFactory) getObjectFactory(), (XmlSchemaImpl) ((DBSchemas) getDescriptor()).getDBSchema());
        for (Map.Entry<String, Object> prop : row.entrySet()) {
          si.setProperty(prop.getKey(), prop.getValue());
        }
        list.add(si);
      }
    }
    return list;
  }

  public String getType() {
    return XmlSchemasImpl.SCHEMAS_TYPE;
  }

}
