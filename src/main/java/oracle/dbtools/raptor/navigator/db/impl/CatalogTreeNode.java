/*
 * Builds the children of a catalog node: a load task lists the children of the catalog's schemas
 * container and wraps each one in a SchemaFolder. Each folder's URL joins the folder's protocol,
 * the connection name, the catalog taken from this node's URL and the schema name. getLoadingTask
 * gives the task this node's CatalogFolder and provider identifier, and the folders come back in
 * the order the container listed them. A stopped load yields an empty list, while a SQL error is
 * reported and the folders built before it are still returned.
 */
package oracle.dbtools.raptor.navigator.db.impl;

import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.db.model.DBCatalogInstance;
import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.db.model.DBSchemaInstance;
import oracle.dbtools.raptor.navigator.db.model.DBSchemasInstance;
import oracle.dbtools.raptor.navigator.impl.CatalogFolder;
import oracle.dbtools.raptor.navigator.impl.SchemaFolder;
import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.dbtools.raptor.navigator.model.AsynchronousNavigatorTreeNode;
import oracle.dbtools.raptor.navigator.model.NavigatorQueryTask;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.model.Element;

/**
 * Tree node for navigating the schemas of a catalog
 */
public class CatalogTreeNode extends AsynchronousNavigatorTreeNode
{
  /**
   * Runs once per load of the owning node and keeps no state besides the folder it was given.
   */
  private class LoadTask extends NavigatorQueryTask
  {
    /**
     * Supplies both the catalog instance and the URL that every schema URL is derived from; set
     * only in the constructor.
     */
    private CatalogFolder m_folder;

    LoadTask(CatalogFolder folder, String providerIdentifier)
    {
      // The progress text is read from the navigator resource bundle under CATALOGS_LOAD_MSG.
      super(DatabaseNavigatorResources.getString("CATALOGS_LOAD_MSG"), providerIdentifier, true);
      m_folder = folder;
    }

    @Override
    protected Collection<Element> doWorkImpl() throws TaskException
    {
      List<Element> children = new ArrayList<Element>();

      DBCatalogInstance catInstance = m_folder.getCatalogInstance();
      // The catalog comes from this folder's URL, not from the instance, so every schema URL built
      // below carries the same catalog segment as its parent.
      String catalog = DBURLFormatHelper.getCatalog(m_folder.getURL());

      DBSchemasInstance schemasContainer = catInstance.getSchemasInstance();

      try
      {
        // Gives the task one chance to stop before the schema query; the loop below does not check
        // again.
        checkCanProceed();

        String URLProtocol = getURLProtocol(m_folder);
        String connName = getConnectionName();
        // The ConnectionType property of the container is read once and passed to every
        // SchemaFolder, so all schemas of one catalog share one query type.
        String schemaQueryType = (String) schemasContainer.getProperty("ConnectionType");
        List<? extends DBChildInstance> schemas = schemasContainer.listChildren();
        Iterator<? extends DBChildInstance> iter = schemas.iterator();
        while (iter.hasNext())
        {
          // Assumes each child of the schemas container is a DBSchemaInstance; any other child
          // type throws ClassCastException, which none of the catch blocks below handle.
          DBSchemaInstance schemaInstance = (DBSchemaInstance) iter.next();
          String schema = (String) schemaInstance.getProperty("SCHEMA");
          // The trailing null leaves out a type segment, so the URL names the schema itself rather
          // than an object type inside it.
          URL schemaURL = DBURLFormatHelper.getURL(URLProtocol, connName, catalog, schema, null);
          children.add(new SchemaFolder(schemaURL, schemaInstance, schemaQueryType));
        }
      }
      catch (SQLException sqle)
      {
        // Reported rather than rethrown, so the folders added before the failure are still
        // returned.
        ExceptionHandler.handleException(sqle);
      }
      catch (AbortException e)
      {
        // A stopped load returns nothing rather than a partial schema list.
        children.clear();
      }
      catch (ExecutionException e)
      {
        /* abort thread */
        children.clear();
      }

      return children;
    }
  }

  /**
   * {@inheritDoc}
   */
  protected RaptorTask<Collection<Element>> getLoadingTask()
  {
    CatalogFolder folder = (CatalogFolder) getElement();
    final String queryType = (String) folder.getProviderIdentifier();

    // The provider identifier is handed on as the task's query type.
    return new LoadTask(folder, queryType);
  }
}
