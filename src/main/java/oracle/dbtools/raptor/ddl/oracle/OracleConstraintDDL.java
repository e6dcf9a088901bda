/*
 * Generates only the constraint statements of one table from ConstraintSql.xml, mapping the main
 * DDL key to constraint_ddl and titling the script block Constraints for Table with the table
 * name.
 */
package oracle.dbtools.raptor.ddl.oracle;

import java.util.Map;

import oracle.dbtools.raptor.utils.DBObject;

public class OracleConstraintDDL extends OracleObjectDDL {

    // this class is for displaying only constraints for a table.


    @Override
    protected String getQueryFile() {
        if (getManifest() != null) {
            return "META-INF/ddl/oracle/ConstraintSql.xml";
        } else {
            return "/oracle/dbtools/raptor/ddl/oracle/ConstraintSql.xml";
        }
    }

    @Override
    protected Map<String,String> getObjectBinds(String owner, String type) {
        Map<String,String> binds = super.getObjectBinds(owner, type);
        // expects TABLE for the object_type, not CONSTRAINT
        binds.put("TYPE",   "TABLE");
        return binds;
    }

    @Override
    protected String getDDLHeader(DBObject dbo) {
        return getSubHeader("Table", dbo.getObjectName(), "Constraints");
    }

    @Override
    public String getGrantsDDL(DBObject dbobj) throws Exception {
        // Grants are granted on the table, not on its constraints, so none are emitted here; the
        // base class's BasicDBObject overload delegates to this method and so also returns an
        // empty string.
        return "";
    }
    @Override
    protected String getQueryKey(String key) {
        if ("ddl_key".equals(key)) {
            return "constraint_ddl";
        }
        return key;
    }
}
