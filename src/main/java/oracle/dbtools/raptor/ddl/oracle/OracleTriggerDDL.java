/*
 * Gives the inherited DDL generator its trigger settings: a "Trigger" header, the query XML file
 * and query keys.
 */
package oracle.dbtools.raptor.ddl.oracle;

import oracle.dbtools.raptor.utils.DBObject;

public class OracleTriggerDDL 
	extends OracleObjectDDL {
	
	public OracleTriggerDDL() {
		super();
	}

	@Override
	protected String getDDLHeader(DBObject object) {
	  return getHeader("Trigger", object.getObjectName());
	}

	@Override
	protected String getQueryFile() {
		// With a manifest the path is META-INF-relative; otherwise it is a root-absolute classpath
		// path.
		if (getManifest() != null) {
			return "META-INF/ddl/oracle/TriggerSql.xml";
		}

	  return "/oracle/dbtools/raptor/ddl/oracle/TriggerSql.xml";
	}

	@Override
	protected String getQueryKey(String key) {
  	if ("ddl_key".equals(key)) {
      return "trigger_ddl";
    }

  	return key;
	}
	
}
