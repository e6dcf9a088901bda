/*
 * Scripts a database link: queries come from DbLinkSql.xml and the main DDL key becomes
 * dblink_ddl.
 */
package oracle.dbtools.raptor.ddl.oracle;

import oracle.dbtools.raptor.utils.DBObject;

public class OracleDbLinkDDL extends OracleObjectDDL  {
	/**
	 * This overrides the DBObject overload that doGetDDLScript calls, so the banner reads DDL for
	 * DB Link followed by the link name.
	 */
	protected String getDDLHeader(DBObject dbobj) {
		return getHeader("DB Link", dbobj.getObjectName());
	}
    
    @Override
    protected String getQueryFile() {
        if (getManifest() != null) {
            return "META-INF/ddl/oracle/DbLinkSql.xml";
        } else {
            return "/oracle/dbtools/raptor/ddl/oracle/DbLinkSql.xml";
        }
    }
    @Override
    protected String getQueryKey(String key) {
        if ("ddl_key".equals(key)) {
            return "dblink_ddl";
        }
        return key;
    }
}
