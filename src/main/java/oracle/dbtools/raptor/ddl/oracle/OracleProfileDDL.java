/*
 * Gives profiles a "Profile" header and a query file chosen by whether the metadata manifest
 * loaded.
 */
package oracle.dbtools.raptor.ddl.oracle;

import oracle.dbtools.common.utils.BasicDBObject;

public class OracleProfileDDL extends OracleObjectDDLManifest
{
    @Override
    protected String getDDLHeader( BasicDBObject dbobj )
    {
        return getHeader( "Profile", dbobj.getObjectName() );
    }

	
	@Override
	protected String getQueryFile() {
		return (getManifest()!=null)?"META-INF/ddl/oracledba/ProfileSql.xml":"/oracle/dbtools/raptor/ddl/oracle/ProfileSql.xml";
	}

	@Override
	protected String getQueryKey(String key) {
		// "ddl_key" and "script_ddl" both become "profile_ddl"; other keys are unchanged.
		return ("ddl_key".equals(key) || "script_ddl".equals(key))?"profile_ddl":key;
	}


	
}
