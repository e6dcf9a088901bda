/*
 * Scripts an index from IndexSql.xml, mapping the main DDL key to index_ddl and titling script
 * output DDL for Index with the index name.
 */
package oracle.dbtools.raptor.ddl.oracle;

import oracle.dbtools.raptor.utils.DBObject;

public class OracleIndexDDL extends OracleObjectDDL {
	protected String getDDLHeader(DBObject dbobj) {
		return getHeader("Index", dbobj.getObjectName());
	}

    
    @Override
    protected String getQueryFile() {
        // A metadata manifest selects the META-INF copy of the file.
        if (getManifest() != null) {
            return "META-INF/ddl/oracle/IndexSql.xml";
        } else {
            return "/oracle/dbtools/raptor/ddl/oracle/IndexSql.xml";
        }
    }

    @Override
    protected String getQueryKey(String key) {
        if ("ddl_key".equals(key)) {
            return "index_ddl";
        }
        return key;
    }
}
