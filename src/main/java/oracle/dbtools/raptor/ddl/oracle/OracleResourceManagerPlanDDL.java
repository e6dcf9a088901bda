/*
 * Gives resource manager plans a "ResourceManagerPlan" header and a query file chosen by whether
 * the metadata manifest loaded.
 */
package oracle.dbtools.raptor.ddl.oracle;

import oracle.dbtools.common.utils.BasicDBObject;

public class OracleResourceManagerPlanDDL extends OracleObjectDDLManifest
{
    @Override
    protected String getDDLHeader( BasicDBObject dbobj )
    {
        return getHeader( "ResourceManagerPlan", dbobj.getObjectName() );
    }

	
	@Override
	protected String getQueryFile() {
		return (getManifest()!=null)?"META-INF/ddl/oracledba/ResourceManagerPlanSql.xml":"/oracle/dbtools/raptor/ddl/oracle/ResourceManagerPlanSql.xml";
	}

	@Override
	protected String getQueryKey(String key) {
		// "ddl_key" and "script_ddl" map to "resourcemanagerplan_ddl"; other keys pass through.
		return ("ddl_key".equals(key) || "script_ddl".equals(key))?"resourcemanagerplan_ddl":key;
	}


	

}
