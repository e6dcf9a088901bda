/*
 * Lists the catalogs of a connection by running the catalogs folder query chosen for the
 * connection's database version and turning each result row into a catalog instance. Properties
 * set on this instance become required values of the query, and every column of a row is copied
 * onto the catalog instance it creates. Filtering is not supported: this instance never prompts,
 * never reports a filter, and clearing the filter does nothing.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.navigator.ObjectQueryInstance;
import oracle.dbtools.raptor.navigator.db.model.DBCatalogInstance;
import oracle.dbtools.raptor.navigator.db.model.DBCatalogsInstance;
import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryProgressListener;

class XmlCatalogsInstance extends AbstractItemInstance implements DBCatalogsInstance 
{
    private XmlCatalogsImpl m_impl;

    XmlCatalogsInstance(XmlObjectFactory factory, XmlCatalogsImpl impl)
    {
        super(factory);
        setDescriptor(impl);
        m_impl = impl;
    }

    @Override
    public List<DBChildInstance> listChildren() throws SQLException, AbortException
    {
        return listChildren(null);
    }

    @Override
    public List<DBChildInstance> listChildren(QueryProgressListener listener) throws SQLException, AbortException
    {
        List<DBChildInstance> retval = new ArrayList<DBChildInstance>();
        XmlObjectFactory factory = (XmlObjectFactory)getObjectFactory();
        Version version = factory.getVersion();
            
       
        // Picks the query variant by the version the factory reports for the current connection.
        Query query = m_impl.getQueries().getQuery(version);

        ObjectQueryInstance i = new ObjectQueryInstance(XmlCatalogsImpl.CATALOGS_TYPE, query);
        for (String key : getPropertyKeys())
        {
            i.setRequiredValue(key, getProperty(key));
        }
        

        Iterator data;
        // The connection lock is held only while the query executes. Rows are read from the
        // returned iterator after the lock is released.
        lockConnection("listChildren");
        try
        {
            data = i.executeQuery(factory.getConnection(), listener);
        }
        finally
        {
            unlockConnection();
        }
        while (data.hasNext())
        {
            Map<String, Object> row = (Map<String, Object>)data.next();
            // Rows without a CATALOG value are skipped. For a row with CATALOG = X, the factory
            // creates an instance for X, and every column of the row, CATALOG included, becomes
            // one of its properties.
            String catalog = (String)row.get("CATALOG");
            if (catalog != null)
            {
                DBCatalogInstance catalogInstance = factory.createCatalogInstance(catalog);
                for (Map.Entry<String, Object> entry : row.entrySet())
                {
                    catalogInstance.setProperty(entry.getKey(), entry.getValue());
                }
                retval.add(catalogInstance);
            }
        }
        return retval;
    }

    @Override
    public boolean promptForFilter()
    {
        return false;
    }


    @Override
    public boolean isFiltered()
    {
        return false;
    }

    @Override
    public void clearFilter()
    {
    }

    @Override
    public boolean canHaveFilter()
    {
        return false;
    }
}
