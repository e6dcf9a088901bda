/*
 * Gives redo log groups a "RedoLogGroup" header and a query file chosen by whether the metadata
 * manifest loaded.
 */
package oracle.dbtools.raptor.ddl.oracle;

import oracle.dbtools.common.utils.BasicDBObject;

public class OracleRedoLogGroupDDL extends OracleObjectDDLManifest
{
	
	@Override
	protected String getDDLHeader(BasicDBObject dbobj) {
		return getHeader( "RedoLogGroup", dbobj.getObjectName() );

	}

	
	@Override
	protected String getQueryFile() {
		return (getManifest()!=null)?"META-INF/ddl/oracledba/RedoLogGroupSql.xml":"/oracle/dbtools/raptor/ddl/oracle/RedoLogGroupSql.xml";
	}

	@Override
	protected String getQueryKey(String key) {
		// "ddl_key" and "script_ddl" become "redologgroup_ddl"; other keys are unchanged.
		return ("ddl_key".equals(key) || "script_ddl".equals(key))?"redologgroup_ddl":key;
	}

	

}
