/*
 * Supplies the header label, query file and key mapping for user DDL. The query file path depends
 * on whether a manifest is set, and both generic DDL keys map to the single user query key.
 */
package oracle.dbtools.raptor.ddl.oracle;

import oracle.dbtools.common.utils.BasicDBObject;

/**
 * A class to generate DDL for users.
 */
public class OracleUserDDL extends OracleObjectDDLManifest {
	@Override
	protected String getDDLHeader(final BasicDBObject dbo) {
		return getHeader("User", dbo.getObjectName());
	} // getDDLHeader()

	@Override
	protected String getQueryFile() {
		if (this.getManifest() != null) {
			return "META-INF/ddl/oracledba/UserSql.xml";
		}
		return "/oracle/dbtools/raptor/ddl/oracle/UserSql.xml";
	} // getQueryFile

	@Override
	protected String getQueryKey(final String key) {
		String returnKey = key;
		
		// Any other key passes through unchanged.
		if ("ddl_key".equals(key) || "script_ddl".equals(key)) {
			returnKey = "user_ddl";
		} // if
		
		return returnKey;
	} // getQueryKey

}
