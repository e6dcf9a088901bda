/*
 * Generates only the referential constraint statements of one table from RefConstraintSql.xml,
 * with refconstraint_ddl as the main DDL key and a Ref Constraints for Table banner.
 */
package oracle.dbtools.raptor.ddl.oracle;

import java.util.Map;

import oracle.dbtools.raptor.utils.DBObject;

public class OracleRefConstraintDDL extends OracleObjectDDL {
	// this class is for displaying only ref constraints for a table.

  	@Override
  	protected String getDDLHeader(DBObject dbobj) {
  		return getSubHeader("Table", dbobj.getObjectName(), "Ref Constraints");
	}
	
	@Override
    protected String getQueryFile() {
        if (getManifest() != null) {
            return "META-INF/ddl/oracle/RefConstraintSql.xml";
        } else {
            return "/oracle/dbtools/raptor/ddl/oracle/RefConstraintSql.xml";
        }
    }
	@Override
	protected Map<String,String> getObjectBinds(String owner, String type) {
    	Map<String,String> binds = super.getObjectBinds(owner, type);
    	// expects TABLE for the object_type, not REF CONSTRAINT
    	binds.put("TYPE", "TABLE");
    	return binds;
    }
	@Override
	protected String getQueryKey(String key) {
		if ("ddl_key".equals(key)) {
			return "refconstraint_ddl";
		}
		return key;
	}
    @Override
    public String getGrantsDDL(DBObject dbobj) throws Exception {
        // Grants are not scripted for ref constraints; the base BasicDBObject overload delegates
        // here, so it returns an empty string as well.
        return "";
    }
}
