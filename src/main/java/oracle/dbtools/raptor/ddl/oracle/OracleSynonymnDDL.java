/*
 * Scripts the object from SynonymnSql.xml, mapping the main DDL key to syn_ddl and titling script
 * output DDL for Synonymn with its name.
 */
package oracle.dbtools.raptor.ddl.oracle;

import oracle.dbtools.raptor.utils.DBObject;

public class OracleSynonymnDDL extends OracleObjectDDL {
   
    protected String getDDLHeader(DBObject dbobj) {
       
        return getHeader("Synonymn", dbobj.getObjectName());
    }


    @Override
    protected String getQueryFile() {
        if (getManifest() != null) {
            return "META-INF/ddl/oracle/SynonymnSql.xml";
        } else {
            return "/oracle/dbtools/raptor/ddl/oracle/SynonymnSql.xml";
        }
    }
    @Override
    protected String getQueryKey(String key) {
        if ("ddl_key".equals(key)) {
            // Only ddl_key is remapped.
            return "syn_ddl";
        }
        return key;
    }

   
}
