/*
 * Keeps a static registry from connection type name to a loaded query XML, and uses it to find
 * named queries for a JDBC connection. At class load the static block registers one query file
 * under "Oracle". The string overload of registerQueryFile wraps the path in a MetaResource that
 * uses this class's loader, then delegates. getQuery finds the connection's type through
 * ObjectFactory, then asks the matching query XML for the query.
 */
package oracle.dbtools.raptor.navigator.plsql;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;

/**
 * PlSqlSupport holds the PL/SQL source queries per connection type.
 * This is a connection type specific data access extension point.
 *
 **/
public final class PlSqlSupport {
    //map to catch all the naming source query xmls
    private static final Map<String, QueryXMLSupport> s_queries = new HashMap<String, QueryXMLSupport>();

    /**
     * Runs once when the class loads, so the Oracle entry is in the map before any caller reaches
     * getQuery.
     */
    static 
    {
        //register default connection type Oracle

            //register Oracle naming queries
            registerQueryFile("Oracle", "oracle/dbtools/raptor/compiler/source.xml");

    }



    public static final String COMPILER_ERRORS = "COMPILER_ERRORS";
    public static final String WARNINGS_FLAG = "WARNINGS_FLAG";
    public static final String CREATE_TEXT = "CREATE_TEXT";


    public static void registerQueryFile(String connectionType, String xmlLocation)
    {
        registerQueryFile(connectionType, new MetaResource(PlSqlSupport.class.getClassLoader(), xmlLocation));
    }

    public static void registerQueryFile(String connectionType, MetaResource xmlResource)
    {
        QueryXMLSupport queryXMLSupport = QueryXMLSupport.getQueryXMLSupport(xmlResource);
        // If the XML yields no QueryXMLSupport, nothing is stored and any earlier entry for that
        // type stays; a successful registration replaces the previous entry for the same type.
        if (queryXMLSupport != null)
        {
            s_queries.put(connectionType, queryXMLSupport);
        }
    }

    /**
     * Returns null when no ObjectFactory exists for the connection or no query file is registered
     * for its type; otherwise returns whatever the registered query XML gives for the identifier.
     */
    static Query getQuery(Connection conn, String queryIdentifier)
    {
        Query query = null;
        ObjectFactory objFactory = ObjectFactory.getFactory(null, conn);
        if (objFactory != null)
        {
            QueryXMLSupport queryXMLSupport = s_queries.get(objFactory.getConnectionType());
            if (queryXMLSupport != null)
            {
                query = queryXMLSupport.getQuery(queryIdentifier, conn);
            }
        }
        return query;
    }


}
