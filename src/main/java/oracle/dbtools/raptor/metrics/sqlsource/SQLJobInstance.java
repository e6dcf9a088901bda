package oracle.dbtools.raptor.metrics.sqlsource;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.raptor.metrics.engine.DXException;
import oracle.dbtools.raptor.metrics.engine.DataMap;
import oracle.dbtools.raptor.metrics.engine.JobInstance;
import oracle.dbtools.raptor.metrics.item.TableItemType;
import oracle.dbtools.raptor.metrics.item.TableValue;
import oracle.dbtools.raptor.query.ObjectQueries;
import oracle.sql.Datum;

/**
 * Instance of SQLJob running against some source via a JDBC connection. 
 * The source is identified by its name only with its type being determined by any source binds in scope for the source.
 */
public class SQLJobInstance extends JobInstance {
    
    private final SQLJobType jobType;
    private final SQLSourceInstance source;
    private final ObjectQueries queries;
    private String baseSQL;
    private volatile Thread queryThread;    // non-null while running query

    // ORA-01013: canceled statement
    private static final int ORACLE_STATEMENT_CANCELED = 1013;

    SQLJobInstance(SQLJobType jobType, SQLSourceInstance source) {
        super(jobType, source);
        this.jobType = jobType;
        this.source = source;
        queries = jobType.getQueries();
    }

    @Override
    public SQLJobType getRunnableType() {
        return jobType;
    }
    
    @Override
    public SQLSourceInstance getSource() {
        return source;
    }
    
    /**
     * Load the data represented by the Job using the given parameters. 
     * Get the appropriate query from the queries and run it (if the version matches the current version of the source).
     * The returned data is a Map from column names to column data (the column data being a List of values for that columns 
     * across all rows returned from the query).
     */
    @Override
    protected DataMap load(Map<String,Object> parameters) {
        Map<String,List<Comparable<?>>> data = null;
        Connection connection = source.acquireJDBCConnection();
        if (connection != null) {
            try {
                Map<String,List<Comparable<?>>> rs = new HashMap<>(); // column name to column values
                final boolean locked = SQLConnections.lock(connection); // the lock is held on the connection object
                if (locked) {
                    try {
                        String sql = getSQL(connection, parameters);
                        if (sql != null) {  // will be null if version does not support query

                            DBUtil dbUtil = DBUtil.getInstance(connection);
                            dbUtil.setRaiseError(false);
                            
                            queryThread = Thread.currentThread();
                            ResultSet rsX = dbUtil.executeOracleQuery(sql, parameters);
                            
                            SQLException se;
                            if (rsX != null) {
                                try {
                                    // create and cache List objects for each column
                                    int colCount = rsX.getMetaData().getColumnCount();
                                    List<Comparable<?>>[] columnData = new List[colCount];
                                    for (int colNo = 0; colNo < colCount; colNo++) {
                                        columnData[colNo] = new ArrayList<>();
                                        rs.put(rsX.getMetaData().getColumnName(colNo + 1), columnData[colNo]);
                                    }
                                    
                                    // interate over the resultset and add the data to the columns.
                                    while (!isRunCanceled() && rsX.next()) {
                                        for (int colNo = 0; colNo < colCount; colNo++) {
                                            Object value = rsX.getObject(colNo + 1);
                                            if (value instanceof Datum) {
                                                value = ((Datum) value).toJdbc();
                                            }
                                            columnData[colNo].add(value instanceof Comparable<?> ? (Comparable<?>) value : null);    // may be null
                                        }
                                    }
                                    data = !isRunCanceled() ? rs : null;
                                } catch (SQLException ex) {
                                    // only valid is canceled
                                    if (ex.getErrorCode() != ORACLE_STATEMENT_CANCELED || !isRunCanceled()) {
                                        throw new DXException("SQLJob query error", ex);
                                    }
                                    // else ignore
                                } finally {
                                    DBUtil.closeResultSet(rsX);
                                }
                                
                            } else if ((se = dbUtil.getLastException()) != null) {    // returns null if no error
                                // cancelled statements sometimes return ORA-1013, so don't throw the error if it is canceled.
                                if (se.getErrorCode() != ORACLE_STATEMENT_CANCELED || !isRunCanceled()) {
                                    throw new DXException("SQLJob query error", se);
                                }
                            } else {
                                throw new DXException("unknown SQL error");
                            }
                        }
                    } finally {
                        queryThread = null;
                        SQLConnections.unlock(connection);
                    }
                }
            } finally {
                source.releaseJDBCConnection(connection);
            }
        } else {
            throw new DXException("SQLJob connection not available");
        }
        return DataMap.createLeaf(data);
    }

    @Override
    protected boolean cancel() {
        boolean sentCancel = false;
        Thread thread = queryThread;
        if (thread != null) {
            // Cancel the statement executing on the thread running the query. No response is awaited,
            // so the cancel is presumed to have been sent.
            DBUtil.cancelExecution(thread);
            sentCancel = true;
        }
        return sentCancel;
    }

    /**
     * Get the (current version of) SQL query for the given source - recalculating the SQL if necessary. 
     * Baseline SQL is obtained from the job type's queries and then, if text processing is enabled, directives are replaced.
     * Replacements may be 
     * <ul>
     * <li> %ROWS(rsNumCol, minRow, maxRow)        - paging support
     * <li> %ORDERBY(parameterName)                - ordering support
     * <li> %TEXT(parameterName)                   - text fragment support
     * </ul> 
     */
    private String getSQL(Connection connection, Map<String, Object> parameters) {
        if (baseSQL == null) { // defer loading the base query until it is first needed
            loadBaseQuery(connection);
        }
        return jobType.isTextProcessing() ? getTextProcessedSQL(parameters) : baseSQL;   // returned SQL may have parameter bind references for parameter and runtime-bound values
    }
    
    private void loadBaseQuery(Connection connection) {
        // get query matching current version
        baseSQL = queries.getQuery(DefaultConnectionIdentifier.createIdentifier(connection)).getSql();
    }

    private String getTextProcessedSQL(Map<String, Object> parameters) {
        StringBuilder sql = new StringBuilder();
        processPlainText(sql, 0, parameters);
        return sql.toString();
    }
    
    /**
     * Copy text from baseSQL to the sql buffer. When an non-escaped '%' character is found, recursively parser 
     * (and process) a command until the baseSQL end string or a terminating '}' char is found.
     * Normally a '}' char will not be found if processing the top-level baseSQL, but the '}' char is treated as a terminator 
     * to support 'body' parameters nested within command parameters.
     * Any escaped text should written into the sql buffer without additional processing.
     * @return the current position within baseSQL.
     */
    private int processPlainText(StringBuilder sql, int pos, Map<String, Object> parameters) {
        while (pos < baseSQL.length()) {
            switch (baseSQL.charAt(pos)) {

                case '%':
                    pos = processDirective(sql, pos + 1, parameters);
                    break;
                    
                case '}': // allows preprocessing parameter bodies
                    pos++;
                    return pos;

                case '\\':
                    sql.append(baseSQL.charAt(pos + 1));
                    pos += 2;
                    break;

                default:
                    sql.append(baseSQL.charAt(pos));
                    pos++;
                    break;
            }
        }
        return pos;
    }

    /**
     * Process a command (word followed by an open brace '('), by its parameters (followed by a close  brace ')') and any body (optional directives preceded by open curly brace '{').
     */
    private int processDirective(StringBuilder sql, int pos, Map<String, Object> parameters) {
        StringBuilder parameterString = new StringBuilder();
        while (pos < baseSQL.length()) {
            char ch = baseSQL.charAt(pos++);
            if (ch != ')') {
               parameterString.append(ch);
            } else {
                // end of parameters
                break;
            }
        }
        
        // ignore whitespace before optional body
        while (pos < baseSQL.length()) {
            char ch = baseSQL.charAt(pos);
            if (Character.isWhitespace(ch) || ch == '{') {
                pos++;
            } else {
               break;
            }
        }

        String[] commandParts = parameterString.toString().split("\\s*[(,]\\s*");   // surrounding whitespace removed
        String command = commandParts[0];
        List<String> paramValues = new ArrayList<>(); // do not include command from paramValues
        for (int pNo = 1; pNo < commandParts.length; pNo++) {
            paramValues.add(commandParts[pNo]);
        }
        switch (command) {
            case "ROWS":
                pos = processRowsDirective(sql, paramValues, pos, parameters); // simply build a query using enclosed query (recursive)
                break;
                
            case "TEXT":
                pos = processTextDirective(sql, paramValues, pos, parameters); // insert the text parameter value
                break;
                
            case "ORDERBY":
                pos = processOrderByDirective(sql, paramValues, pos, parameters);// use the orderBy parameter to produce order by (recursive)
                break;
                
            default:
                throw new DXException("Unrecoognised directive '" + parameterString.toString() + "'");
        }
        return pos;
    }

    private int processRowsDirective(StringBuilder sql, List<String> params, int pos, Map<String, Object> parameters) {
        sql.append("SELECT d.* FROM ( SELECT d.*, ROWNUM ");
        sql.append(params.get(0)); // row number column
        sql.append(" FROM (");
        pos = processPlainText(sql, pos, parameters);
        sql.append(") d ) d WHERE ");
        sql.append(params.get(0)); // row number column
        sql.append(" >= :");
        sql.append(params.get(1)); // minRow
        sql.append(" AND ");
        sql.append(params.get(0)); // row number column
        sql.append(" <= :");
        sql.append(params.get(2)); // maxRow
        return pos;
    }

    private int processOrderByDirective(StringBuilder sql, List<String> params, int pos, Map<String, Object> parameters) {
        sql.append("SELECT d.* FROM (");
        pos = processPlainText(sql, pos, parameters);
        sql.append(") d ORDER BY ");
        // find the table that contains the columns.
        TableItemType tableType = null;
        for (String typeName : jobType.getItemTypeNames()) {
            tableType = jobType.getItemType(typeName, TableItemType.class);
            if (tableType != null) {
                break;
            }
        }
        if (tableType == null) {
            throw new DXException("Table item does not exist in job type '" + jobType.getPath() + "'");
        }
        Object orderParamsO = parameters.get(params.get(0));
        String[] orderParams = orderParamsO.toString().split("\\s*,\\s*");
        boolean firstItem = true;
        for (String orderParam : orderParams) {
            boolean descending;
            switch (orderParam.charAt(0)) {

                case '+':
                    descending = false;
                    break;
                case '-':
                    descending = true;
                    break;
                default:
                    throw new DXException("each element in the orderBy must being with +/-: " + orderParam);
            }
            String col = orderParam.substring(1);
            TableValue tableVal = tableType.getTableValue(col);
            if (tableVal == null) {
                throw new DXException("Table item value '" + col + "' does not exist");
            }
            String columnName = tableVal.getMapTo();
            if (firstItem) {
                firstItem = false;
            } else {
                sql.append(',');
            }
            sql.append(columnName);
            if (descending) {
                sql.append(" DESC");
            }

        }

        return pos;
    }

    private int processTextDirective(StringBuilder sql, List<String> params, int pos, Map<String, Object> parameters) {
        Object text = parameters.get(params.get(0));
        sql.append(' ');
        sql.append(text.toString());
        sql.append(' ');
        return pos;
    }


}
