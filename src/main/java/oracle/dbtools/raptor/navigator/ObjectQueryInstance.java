/*
 * Builds and runs one navigator query and turns each result row into a map of column values.
 * Callers first set up the instance with required bind values, an optional schema filter, optional
 * attribute arguments and the match-any flag. executeQuery then calls generateSQL, which appends
 * filter fragments to the base SQL and adds their values to the factory's global bind map through
 * bindAttribute and findUniqueName. The finished SQL and that map go to DBUtil, and the rows come
 * back as an iterator over a list that has already been fully fetched.
 */
package oracle.dbtools.raptor.navigator;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.navigator.db.xml.Predicate;
import oracle.dbtools.raptor.navigator.db.xml.QueryAttributeInstance;
import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.dbtools.raptor.query.Column;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryParameter;
import oracle.dbtools.raptor.query.QueryProgressListener;

/**
 * ObjectQueryInstance represents a single query for a DBObjectNode.
 * These objects bundle the primary query and the multitude of details
 * necessary to bind attributes in the fly.
 */
public class ObjectQueryInstance  {

    private Query m_query;
    /**
     * When true, the non-complex optional arguments are joined with OR and wrapped in parentheses;
     * when false they are joined with AND.
     */
    private boolean m_matchAny;
    private Logger logger = Logger.getLogger(this.getClass().getName());

    /**
     * These are copied into the bind map before any filter is bound, so the filter bind names made
     * later steer around these keys.
     */
    private Map<String, Object> m_reqValues = new HashMap<String, Object>();
    private List<QueryAttributeInstance> m_args = new ArrayList<QueryAttributeInstance>();

    public ObjectQueryInstance(String translationFragmentID, Query query) {
        m_query = query;
    }

    public void setMatchAny(boolean matchAny) {
        m_matchAny = matchAny;
    }

    public void setRequiredValue(String key, Object value) {
        m_reqValues.put(key, value);
    }

    public void addOptionalArgument(QueryAttributeInstance arg) {
        m_args.add(arg);
    }

    private QueryAttributeInstance m_schemaNameFilter = null;
    
    public void setSchemaFilter(QueryAttributeInstance schema) {
        m_schemaNameFilter = schema;
    }
    
    /**
     * Every row is read into memory before returning, so the returned iterator needs no open
     * result set. The finally block closes the result set whether the loop ends normally or
     * throws.
     */
    public Iterator<Map<String, Object>> executeQuery(Connection conn, QueryProgressListener progressListener) throws SQLException,AbortException {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        ResultSet rs = null;
        long elapsedTime = System.currentTimeMillis();
        try {
            ObjectFactory factory = ObjectFactory.getFactory(null, conn);
            Map<String, Object> bindVariables = factory.getGlobalBindMap();
            String sql = generateSQL(bindVariables);
            DBUtil dbutil = DBUtil.getInstance(conn);
            rs = dbutil.executeQuery(sql, bindVariables);
            // A null result set means DBUtil did not run the query. Its last exception is
            // rethrown, and if there is none an empty iterator is returned.
            if (rs != null) {                
                Integer fetchSize = factory.getConnectionTypeDescriptor().getImpl().getPreferredFetchSize();
                if (fetchSize != null) {
                    rs.setFetchSize(fetchSize);
                }
                if (progressListener != null) {
                    progressListener.rsOpened();
                }
                List<Column> columns = m_query.getCols();
                while (rs.next()) {
                    // If the calling thread is interrupted, the fetch stops at the next row with
                    // an AbortException, and the rows already read are discarded.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new AbortException("ObjectQueryInstance.executeQuery");
                    }
                    if (progressListener != null) {
                        progressListener.rsRowFetched();
                    }
                    HashMap<String, Object> mapValues = new HashMap<String, Object>();
                    ResultSetMetaData rsmd = rs.getMetaData();
                    
                    Object firstColVal = null;
                    int i = 1;
                    // Every column is stored under its JDBC column name. The first column's value
                    // is kept for the NAME fallback below.
                    for (int cnt = rsmd.getColumnCount(); i <= cnt; ++i) {
                        Object obj = rs.getObject(i);
                        if (i == 1) {
                            firstColVal = obj;
                        }
                        mapValues.put(rsmd.getColumnName(i), obj);
                    }

                    // Each declared Column whose name matched a non-null value gets a second entry
                    // under its ID, so a row can be read by either key.
                    for (Column column : columns) {
                        //TODO check for uppercase names
                        String attrID = column.getID();
                        
                        Object colVal = mapValues.get(column.getName());
                        if (colVal != null) {
                            mapValues.put(attrID, colVal);
                        }
                    }
                    // Only queries without declared columns get the fallback, and an existing NAME
                    // entry is never overwritten.
                    if (columns.size() == 0 && (!mapValues.containsKey("NAME"))) {
                        mapValues.put("NAME", firstColVal); // fall back to the first column as NAME
                    }
                    logger.finer(DatabaseNavigatorResources.format("OQI_LOAD_MSG", mapValues.get("NAME")));
                    list.add(mapValues);
                }
            } else {
                SQLException trouble = dbutil.getLastException();
                if (trouble != null) {
                    throw trouble;
                }
            }
        } finally {
            DBUtil.closeResultSet(rs);
        }
        // Elapsed time is logged only when no exception escaped the fetch.
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(DatabaseNavigatorResources.format("OQI_ELAPSED_TIME_MSG",Long.valueOf(System.currentTimeMillis()-elapsedTime)));
        }
        return list.iterator();
    }
    
    /**
     * Filters are appended in a fixed order: the schema filter, then the complex arguments, then
     * the remaining arguments as one group. For example, take an unconstrained query with a schema
     * filter and two simple arguments a and b under matchAny. It ends with " WHERE <schema> AND
     * (<a> OR <b>)". Without the parentheses, OR would bind looser than the AND before it and
     * widen the result.
     */
    private String generateSQL(Map<String, Object> bindVariables) {
        StringBuilder sbuf = new StringBuilder(m_query.getSql());        
        // A constrained base query already has a WHERE clause, so the first appended filter must
        // start with AND instead.
        String connector = (m_query.isConstrained() ? " AND " : " WHERE ");
        
        for (Map.Entry<String, Object> e : m_reqValues.entrySet()) {
            bindVariables.put(e.getKey(), e.getValue());
        }
        
        String bindName;
        //Add in schema filter before any other filters
        if (m_schemaNameFilter!=null) {
            sbuf.append(connector);
            bindName = bindAttribute(m_schemaNameFilter, bindVariables);
            sbuf.append(m_schemaNameFilter.getSQLFragment(bindName));
            connector = " AND ";
        }
        
        // complex arguments always and together
        for (QueryAttributeInstance arg : m_args) {
            if (arg.getPredicate() != Predicate.COMPLEX) {
                continue;
            }
            bindName = bindAttribute(arg, bindVariables);
            sbuf.append(connector);
            sbuf.append(arg.getSQLFragment(bindName));
            connector = " AND ";
        }

        // Simple fragments are gathered in tmp first, so the connector and parentheses are added
        // only if at least one fragment exists.
        int count = 0;
        StringBuilder tmp = new StringBuilder();
        for (QueryAttributeInstance arg : m_args) {
            if (arg.getPredicate() == Predicate.COMPLEX) {
                continue;
            }
            
            bindName = bindAttribute(arg, bindVariables);
            if (count > 0) {
                tmp.append(m_matchAny ? " OR " : " AND ");
            }
            tmp.append(arg.getSQLFragment(bindName));
            ++count;
        }
        if (count > 0) {
            sbuf.append(connector);
            if (m_matchAny && count > 1) {
                sbuf.append("(");
            }
            sbuf.append(tmp.toString());

            if (m_matchAny && count > 1) {
                sbuf.append(")");
            }
            connector = " AND ";
        }
        return sbuf.toString();
    }

    /**
     * The bind name comes from the Column ID when the parameter is a Column, otherwise from the
     * parameter name, and is made unique against keys already in the map. With no values nothing
     * is bound. With one value it is bound under the name itself. With n values they go under
     * name_0 through name_(n-1), for example OWNER_0 and OWNER_1. The returned name is what
     * getSQLFragment receives to refer to those binds.
     */
    private String bindAttribute(QueryAttributeInstance argument, Map<String, Object> bindVariables) {
        QueryParameter qpArg = argument.getAttribute();
        String attrName = qpArg.getName();

        if (qpArg instanceof Column) {
            Column col = (Column)qpArg;
            attrName = col.getID();
        }

        String bindName = findUniqueName(attrName, bindVariables.keySet());

        String[] values = argument.getValues();
        int nbrVals = (values != null ? values.length: 0);

        switch (nbrVals) {
        case 0:
            break;
        case 1:
            bindVariables.put(bindName, (values != null && values.length > 0 ? values[0] : null));
            break;
        default:
            for (int i = 0; i<nbrVals; i++) {
                bindVariables.put(bindName+"_"+i, values[i]);
            }
            break;
        }
        return bindName;
    }
    /**
     * Assuming that simpleName != null. Returns a unique name in the context of
     * bindVariables by appending 0, 1, 2 and so on to the simpleName until a
     * unique name is found.
     */
    private static String findUniqueName(String simpleName,
            Set<String> bindNames) {
        // For example, if OWNER and OWNER0 are taken, OWNER1 is returned. Once OWNER0 through
        // OWNER999 are all taken, the plain name is returned even though it is already in use.
        if (!bindNames.contains(simpleName)) {
            return simpleName;
        }
        // try 1000 names max and if they are all used, return the simple name
        for (int i = 0; i < 1000; i++) {
            String name = simpleName + i;
            if (!bindNames.contains(name)) {
                return name;
            }
        }
        return simpleName;
    }

    /**
     * With no query set there is nothing to stop constraints from being added, so true is
     * returned.
     */
    public boolean canBeConstrained() {
        if (m_query == null) {
            return true;
        }
        
        return m_query.canBeConstrained();
    }

}
