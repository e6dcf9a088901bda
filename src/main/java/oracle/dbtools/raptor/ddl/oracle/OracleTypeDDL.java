/*
 * Gives the inherited DDL generator its type settings: a "Type" header, the query XML file and
 * query keys.
 */
package oracle.dbtools.raptor.ddl.oracle;

import oracle.dbtools.raptor.utils.DBObject;

public class OracleTypeDDL 
	extends OracleObjectDDL {
	
	public OracleTypeDDL() {
		super();
	}

	@Override
	protected String getDDLHeader(DBObject object) {
	  return getHeader("Type", object.getObjectName());
	}

	@Override
	protected String getQueryFile() {
		// With a manifest the path is META-INF-relative; otherwise it is a root-absolute classpath
		// path.
		if (getManifest() != null) {
			return "META-INF/ddl/oracle/TypeSql.xml";
		}

	  return "/oracle/dbtools/raptor/ddl/oracle/TypeSql.xml";
	}

	@Override
	protected String getQueryKey(String key) {
  	if ("ddl_key".equals(key)) {
      return "type_ddl";
    }

  	return key;
	}
	
}
