/*
 * Scripts a sequence from SequenceSql.xml with seq_ddl as the main DDL key, then removes the last
 * NOPARTITION after the sequence name from script output.
 */
package oracle.dbtools.raptor.ddl.oracle;

import oracle.dbtools.raptor.utils.DBObject;

public class OracleSequenceDDL extends OracleObjectDDL{

    
    protected String getDDLHeader(DBObject dbobj) {
        return getHeader("Sequence", dbobj.getObjectName());
    }
    @Override
    protected String getQueryFile() {
        if (getManifest() != null) {
            return "META-INF/ddl/oracle/SequenceSql.xml";
        } else {
            return "/oracle/dbtools/raptor/ddl/oracle/SequenceSql.xml";
        }
    }
    @Override
    protected String getQueryKey(String key) {
        if ("ddl_key".equals(key)) {
            return "seq_ddl";
        }
        return key;
    }

    @Override
    protected String doGetDDLScript(DBObject dbobj) {
        // this strips off the last 'NOPARTITION' when it follows the sequence name
        String sql = super.doGetDDLScript(dbobj);
        // Example: if SEQUENCE starts at index 7, the space search begins at 17, one character
        // into the name; the last NOPARTITION, 11 characters long, is cut only when it lies past
        // that space.
        int lastindex = sql.lastIndexOf("NOPARTITION");
        int partialindex = sql.indexOf(" ",  sql.indexOf("SEQUENCE ")+10);
        if(lastindex!=-1&&lastindex>partialindex){
        sql = sql.substring(0, lastindex) + sql.substring(lastindex+11, sql.length());
        }
        return sql;
    }
    
}
