/*
 * Gives tablespaces a "Tablespace" header and a query file chosen by whether the metadata manifest
 * loaded.
 */
package oracle.dbtools.raptor.ddl.oracle;

import oracle.dbtools.common.utils.BasicDBObject;

public class OracleTableSpaceDDL extends OracleObjectDDLManifest
{
    @Override
    protected String getDDLHeader( BasicDBObject dbobj )
    {
        return getHeader( "Tablespace", dbobj.getObjectName() );
    }

	
	@Override
	protected String getQueryFile() {
		return (getManifest()!=null)?"META-INF/ddl/oracledba/TableSpaceSql.xml":"/oracle/dbtools/raptor/ddl/oracle/TableSpaceSql.xml";
	}

	@Override
	protected String getQueryKey(String key) {
		// "ddl_key" and "script_ddl" map to "tablespace_ddl"; other keys pass through unchanged.
		return ("ddl_key".equals(key) || "script_ddl".equals(key))?"tablespace_ddl":key;
	}


	

}
