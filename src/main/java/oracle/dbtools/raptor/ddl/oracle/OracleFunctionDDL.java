/*
 * Scripts a function from FunctionSql.xml, mapping the main DDL key to function_ddl and heading
 * script output with DDL for Function and the function name.
 */
package oracle.dbtools.raptor.ddl.oracle;

import oracle.dbtools.raptor.utils.DBObject;

public class OracleFunctionDDL extends OracleObjectDDL  {
	protected String getDDLHeader(DBObject dbobj) {
		return getHeader("Function", dbobj.getObjectName());
	}
    
    @Override
    protected String getQueryFile() {
        if (getManifest() != null) {
            return "META-INF/ddl/oracle/FunctionSql.xml";
        } else {
            return "/oracle/dbtools/raptor/ddl/oracle/FunctionSql.xml";
        }
    }

    @Override
    protected String getQueryKey(String key) {
        // Only ddl_key is remapped; other keys are used as given.
        if ("ddl_key".equals(key)) {
            return "function_ddl";
        }
        return key;
    }

}
