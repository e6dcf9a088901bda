/*
 * Scripts a queue from QueueSql.xml, mapping the main DDL key to queue_ddl and heading script
 * output DDL for Queue with the queue name.
 */
package oracle.dbtools.raptor.ddl.oracle;

import oracle.dbtools.raptor.utils.DBObject;

public class OracleQueueDDL extends OracleObjectDDL {
    
    protected String getDDLHeader(DBObject dbobj) {

        return getHeader("Queue", dbobj.getObjectName());
    }

    @Override
    protected String getQueryFile() {
        if (getManifest() != null) {
            return "META-INF/ddl/oracle/QueueSql.xml";
        } else {
            return "/oracle/dbtools/raptor/ddl/oracle/QueueSql.xml";
        }
    }

    @Override
    protected String getQueryKey(String key) {
        // Other keys pass through unchanged.
        if ("ddl_key".equals(key)) {
            return "queue_ddl";
        }
        return key;
    }
}
