/*
 * Scripts a package from PackageSql.xml, mapping the main DDL key to package_ddl and titling
 * script output DDL for Package with its name.
 */
package oracle.dbtools.raptor.ddl.oracle;

import oracle.dbtools.raptor.utils.DBObject;

public class OraclePackageDDL extends OracleObjectDDL {

    protected String getDDLHeader(DBObject dbobj) {
        return getHeader("Package",dbobj.getObjectName());
    }
    
    @Override
    protected String getQueryFile() {
        if (getManifest() != null) {       
            return "META-INF/ddl/oracle/PackageSql.xml";
        } else {
            return "/oracle/dbtools/raptor/ddl/oracle/PackageSql.xml";
        }
    }
    @Override
    protected String getQueryKey(String key) {
        if ("ddl_key".equals(key)) {
            // When PackageSql.xml lacks this key, getQuery falls back to ObjectSql.xml.
            return "package_ddl";
        }
        return key;
    }
    
}
