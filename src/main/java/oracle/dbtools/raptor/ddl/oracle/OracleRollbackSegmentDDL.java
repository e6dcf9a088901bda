/*
 * Gives rollback segments a "RollbackSegment" header and a query file chosen by whether the
 * metadata manifest loaded.
 */
package oracle.dbtools.raptor.ddl.oracle;

import oracle.dbtools.common.utils.BasicDBObject;

public class OracleRollbackSegmentDDL extends OracleObjectDDLManifest
{
    @Override
    protected String getDDLHeader( BasicDBObject dbobj )
    {
        return getHeader( "RollbackSegment", dbobj.getObjectName() );
    }


	@Override
	protected String getQueryFile() {
		return (getManifest()!=null)?"META-INF/ddl/oracledba/RollbackSegmentSql.xml":"/oracle/dbtools/raptor/ddl/oracle/RollbackSegmentSql.xml";
	}

	@Override
	protected String getQueryKey(String key) {
		// "ddl_key" and "script_ddl" map to "rollbacksegment_ddl"; other keys pass through.
		return ("ddl_key".equals(key) || "script_ddl".equals(key))?"rollbacksegment_ddl":key;
	}


	

}
