/*
 * Gives consumer groups a "ConsumerGroup" header and a query file chosen by whether the metadata
 * manifest loaded.
 */
package oracle.dbtools.raptor.ddl.oracle;

import oracle.dbtools.common.utils.BasicDBObject;

public class OracleConsumerGroupDDL extends OracleObjectDDLManifest 
{
    @Override
    protected String getDDLHeader( BasicDBObject dbobj )
    {
        return getHeader( "ConsumerGroup", dbobj.getObjectName() );
    }

	
	@Override
	protected String getQueryFile() {
		return (getManifest()!=null)?"META-INF/ddl/oracledba/ConsumerGroupSql.xml":"/oracle/dbtools/raptor/ddl/oracle/ConsumerGroupSql.xml";
	}

	@Override
	protected String getQueryKey(String key) {
		// Both "ddl_key" and "script_ddl" map to "consumergroup_ddl"; any other key passes through
		// unchanged.
		return ("ddl_key".equals(key) || "script_ddl".equals(key))?"consumergroup_ddl":key;
	}

}
