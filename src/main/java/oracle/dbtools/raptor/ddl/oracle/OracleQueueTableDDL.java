/*
 * Scripts a queue table from QueueTableSql.xml, mapping the main DDL key to queueTable_ddl and
 * titling script output DDL for Queue Table with its name.
 */
package oracle.dbtools.raptor.ddl.oracle;

import oracle.dbtools.raptor.utils.DBObject;

public class OracleQueueTableDDL extends OracleObjectDDL {

    protected String getDDLHeader(DBObject dbobj) {
        return getHeader("Queue Table", dbobj.getObjectName());
    }

    @Override
    protected String getQueryFile() {
        if (getManifest() != null) {
            return "META-INF/ddl/oracle/QueueTableSql.xml";
        } else {
            return "/oracle/dbtools/raptor/ddl/oracle/QueueTableSql.xml";
        }
    }

    @Override
    protected String getQueryKey(String key) {
        if ("ddl_key".equals(key)) {
            // Other keys pass through unchanged.
            return "queueTable_ddl";
        }
        return key;
    }
}
