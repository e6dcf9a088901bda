/*
 * Scripts a materialized view from MatViewSql.xml, with the main DDL key mapped to matview_ddl and
 * a DDL for Materialized View banner.
 */
package oracle.dbtools.raptor.ddl.oracle;

import oracle.dbtools.raptor.utils.DBObject;

public class OracleMatViewDDL extends OracleObjectDDL  {
	protected String getDDLHeader(DBObject dbobj) {
		return getHeader("Materialized View", dbobj.getObjectName());
	}

    
    @Override
    protected String getQueryFile() {
        if (getManifest() != null) {
            return "META-INF/ddl/oracle/MatViewSql.xml";
        } else {
            return "/oracle/dbtools/raptor/ddl/oracle/MatViewSql.xml";
        }
    }
	@Override
	protected String getQueryKey(String key) {
		// Other keys, such as script_ddl, reach the file unchanged.
		if ("ddl_key".equals(key)) {
			return "matview_ddl";
		}
		return key;
	}

}
