/*
 * Scripts a procedure from ProcedureSql.xml, with the main DDL key mapped to procedure_ddl.
 */
package oracle.dbtools.raptor.ddl.oracle;

import oracle.dbtools.raptor.utils.DBObject;

public class OracleProcedureDDL  extends OracleObjectDDL   {
    
    protected String getDDLHeader(DBObject dbobj) {
        // The header adds a set define off line so that SQL*Plus-style clients do not treat
        // ampersands in the body as substitution variables.
        return getHeader("Procedure",dbobj.getObjectName())+"set define off;"+getTerm();
    }

    @Override
    protected String getQueryFile() {
        if (getManifest() != null) {
            return "META-INF/ddl/oracle/ProcedureSql.xml";
        } else {
            return "/oracle/dbtools/raptor/ddl/oracle/ProcedureSql.xml";
        }
    }
    @Override
    protected String getQueryKey(String key) {
        if ("ddl_key".equals(key)) {
            return "procedure_ddl";
        }
        return key;
    }
}
