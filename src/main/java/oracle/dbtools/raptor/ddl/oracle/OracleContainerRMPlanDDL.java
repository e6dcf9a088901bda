/*
 * Gives container resource-manager plans a "ContainerRMPlan" header and a query file chosen by
 * whether the metadata manifest loaded.
 */
package oracle.dbtools.raptor.ddl.oracle;

import oracle.dbtools.common.utils.BasicDBObject;

public class OracleContainerRMPlanDDL extends OracleObjectDDLManifest
{
    @Override
    protected String getDDLHeader( BasicDBObject dbobj )
    {
        return getHeader( "ContainerRMPlan", dbobj.getObjectName() );
    }

	
	@Override
	protected String getQueryFile() {
		return (getManifest()!=null)?"META-INF/ddl/oracledba/ContainerRMPlanSql.xml":"/oracle/dbtools/raptor/ddl/oracle/ContainerRMPlanSql.xml";
	}

	@Override
	protected String getQueryKey(String key) {
		// Maps "ddl_key" and "script_ddl" to "containerrmplan_ddl" and passes other keys through.
		return ("ddl_key".equals(key) || "script_ddl".equals(key))?"containerrmplan_ddl":key;
	}


	

}
