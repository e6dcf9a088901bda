package oracle.dbtools.raptor.ddl.oracle;

import oracle.dbtools.common.utils.BasicDBObject;

public class OracleDataFileDDL extends OracleObjectDDLManifest
{
    @Override
    protected String getDDLHeader( BasicDBObject dbobj )
    {
        return getHeader( "Datafile", dbobj.getObjectName() );
    }

	
	@Override
	protected String getQueryFile() {
		// Picks the oracledba META-INF query file when a manifest exists, else the one under this
		// package's path.
		return (getManifest()!=null)?"META-INF/ddl/oracledba/DataFileSql.xml":"/oracle/dbtools/raptor/ddl/oracle/DataFileSql.xml";
	}

	@Override
	protected String getQueryKey(String key) {
		// Maps ddl_key and script_ddl to datafile_ddl and leaves any other key unchanged.
		return ("ddl_key".equals(key) || "script_ddl".equals(key))?"datafile_ddl":key;
	}


	

}
