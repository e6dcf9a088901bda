/*
 * Scripts a package body from PackageBodySql.xml with a DDL for Package Body banner; its main DDL
 * key is package_ddl, the same key name the package generator uses, but looked up in this file
 * first.
 */
package oracle.dbtools.raptor.ddl.oracle;

import oracle.dbtools.raptor.utils.DBObject;

public class OraclePackageBodyDDL extends OracleObjectDDL{

    
    protected String getDDLHeader(DBObject dbobj) {
        return getHeader("Package Body",dbobj.getObjectName());
    }


    @Override
    protected String getQueryFile() {
        if (getManifest() != null) {
            return "META-INF/ddl/oracle/PackageBodySql.xml";
        } else {
            return "/oracle/dbtools/raptor/ddl/oracle/PackageBodySql.xml";
        }
    }
    @Override
    protected String getQueryKey(String key) {
        if ("ddl_key".equals(key)) {
            return "package_ddl";
        }
        return key;
    }
    
}
