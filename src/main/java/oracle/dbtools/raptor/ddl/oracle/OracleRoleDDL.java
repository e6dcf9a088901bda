/*
 * Gives roles a "Role" header and a query file chosen by whether the metadata manifest loaded.
 */
package oracle.dbtools.raptor.ddl.oracle;

import oracle.dbtools.common.utils.BasicDBObject;

public class OracleRoleDDL extends OracleObjectDDLManifest
{
    @Override
    protected String getDDLHeader( BasicDBObject dbobj )
    {
        return getHeader( "Role", dbobj.getObjectName() );
    }

	
	@Override
	protected String getQueryFile() {
		return (getManifest()!=null)?"META-INF/ddl/oracledba/RoleSql.xml":"/oracle/dbtools/raptor/ddl/oracle/RoleSql.xml";
	}

	@Override
	protected String getQueryKey(String key) {
		// "ddl_key" and "script_ddl" become "role_ddl"; other keys pass through.
		return ("ddl_key".equals(key) || "script_ddl".equals(key))?"role_ddl":key;
	}


	

}
