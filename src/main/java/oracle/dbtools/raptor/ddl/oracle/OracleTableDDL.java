/*
 * Scripts a table from TableSql.xml, mapping the main DDL key to table_ddl and heading script
 * output DDL for Table with the table name.
 */
package oracle.dbtools.raptor.ddl.oracle;

import oracle.dbtools.raptor.utils.DBObject;

public class OracleTableDDL extends OracleObjectDDL{

     
    protected String getDDLHeader(DBObject dbobj) {
        return getHeader("Table",dbobj.getObjectName());
    }
    @Override
    protected String getQueryFile() {
        if (getManifest() != null) {
            // A metadata manifest selects the META-INF copy.
            return "META-INF/ddl/oracle/TableSql.xml";
        } else {
            return "/oracle/dbtools/raptor/ddl/oracle/TableSql.xml";
        }
    }
    @Override
    protected String getQueryKey(String key) {
        if ("ddl_key".equals(key)) {
            return "table_ddl";
        }
        return key;
    }
    
}
