/*
 * Builds the DDL for a temporary tablespace group by running one query itself, so the query-file
 * and query-key hooks return empty strings. The query unions one ALTER TABLESPACE line for each
 * member tablespace of the named group with an ALTER DATABASE DEFAULT TEMPORARY TABLESPACE line
 * when the database's default temporary tablespace property equals that name. Both DDL entry
 * points return the same text.
 */
package oracle.dbtools.raptor.ddl.oracle;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.ddl.oracle.OracleObjectDDL;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.utils.Connections;

/**
 *  Object DDL for Oracle Temporary Tablespace Group
 */
public class OracleTempTabGroupDDL extends OracleObjectDDL {
    @Override
    protected String getDDLHeader(final BasicDBObject dbo) {
        return getHeader("Temporary Tablespace Group", dbo.getObjectName());
    }

    @Override
    protected String getQueryFile() {
        // Not necessary since we do the work locally.
        return "";
    } // getQueryFile

    @Override
    protected String getQueryKey(final String key) {
        return "";
    } // getQueryKey

    @Override
    protected String doGetDDLScript(final BasicDBObject dbo) {
        return doGetDDL(dbo);
    }

    @Override
    protected String doGetDDL(final BasicDBObject dbo) {
        // The one :OBJECT_NAME bind fills all three placeholders. Each row is a complete statement
        // ending in ";\n", so rows are joined by plain appending: group G with members T1 and T2
        // gives "ALTER TABLESPACE T1 TABLESPACE GROUP G;\n" followed by the same line for T2.
        String query =
                "select 'ALTER TABLESPACE '||tablespace_name||' TABLESPACE GROUP '||:OBJECT_NAME||';\n' as SQLSTRING from dba_tablespace_groups where group_name = :OBJECT_NAME " + " union all "
                        + " select 'ALTER DATABASE DEFAULT TEMPORARY TABLESPACE '||property_value||';\n' as sql_string " + " from database_properties  "
                        + " where property_name = 'DEFAULT_TEMP_TABLESPACE' " + " and property_value = :OBJECT_NAME ";

        final StringBuilder retScript = new StringBuilder();
        final Connection conn = dbo.getConnection();
        ResultSet rs = null;

        // Bind variable map.
        final Map<String, Object> bindMap = new HashMap<String, Object>();

        // If the connection lock is not obtained, no query runs and an empty string is returned.
        if (Connections.getInstance().lock(conn)) {
            try {

                final DBUtil util = DBUtil.getInstance(conn);
                // Errors are not raised here, so the null check below covers a query that returns
                // no result set, which yields an empty script.
                util.setRaiseError(false);

                bindMap.put("OBJECT_NAME", dbo.getObjectName());
                rs = util.executeOracleQuery(query, bindMap);

                // Just pick up results and push out as we get them.
                if (rs != null) {
                    while (rs.next()) {
                        retScript.append(rs.getString(1));
                    }
                }
            } catch (SQLException se) {
                // SQL failures are logged, not rethrown; any rows appended before the failure are
                // still returned.
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, se.getStackTrace()[0].toString(), se);
            } finally {
                DBUtil.closeResultSet(rs);
                // The unlock sits in finally so the lock taken above is released on every path,
                // including a failed query.
                Connections.getInstance().unlock(conn);
            }
        }

        return retScript.toString();
    } // doGetDDL
}
