/*
 * Scripts an operator from OperatorSql.xml, mapping the main DDL key to operator_ddl and heading
 * script output DDL for Operator with its name.
 */
package oracle.dbtools.raptor.ddl.oracle;

import oracle.dbtools.raptor.utils.DBObject;

public class OracleOperatorDDL extends OracleObjectDDL {
   
    /**
     * Chosen over the BasicDBObject overload because doGetDDLScript passes a DBObject.
     */
    protected String getDDLHeader(DBObject dbobj) {
        return getHeader("Operator",dbobj.getObjectName());
    }
    
    @Override
    protected String getQueryFile() {
        if (getManifest() != null) {
            return "META-INF/ddl/oracle/OperatorSql.xml";
        } else {
            return "/oracle/dbtools/raptor/ddl/oracle/OperatorSql.xml";
        }
    }
    @Override
    protected String getQueryKey(String key) {
        if ("ddl_key".equals(key)) {
            return "operator_ddl";
        }
        return key;
    }
    
}
