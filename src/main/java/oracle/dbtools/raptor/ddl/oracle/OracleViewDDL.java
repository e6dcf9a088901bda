package oracle.dbtools.raptor.ddl.oracle;

import oracle.dbtools.raptor.utils.DBObject;

public class OracleViewDDL
  extends OracleObjectDDL {
  
  public OracleViewDDL() {
    super();
  }
  
  @Override
  protected String getDDLHeader(DBObject object) {
    return getHeader("View", object.getObjectName());
  }
  
  @Override
  protected String getQueryFile() {
    if (getManifest() != null) {
      return "META-INF/ddl/oracle/ViewSql.xml";
    }
    
    return "/oracle/dbtools/raptor/ddl/oracle/ViewSql.xml";      
  }
  
  @Override
  protected String getQueryKey(String key) {
    if ("ddl_key".equals(key)) {
      return "view_ddl";
    }
    
    return key;
  }

  /**
   * Get the DDL for the view; when terminators are on, the terminator is the last thing.
   */
  @Override
  protected String doGetDDLScript (DBObject object){
    String ddl=super.doGetDDLScript(object);
    if (_format.getTerminator()){
      //trim off anything after the last ";" and put the terminator on its own line
      int semi=ddl.lastIndexOf(";");
      // No ";" (-1) or one only at index 0 leaves the DDL unchanged.
      if (semi>0){
        ddl=ddl.substring(0,semi)+_EOL+";"+_EOL;
      }
      
    }
    return ddl;
  }

  
}
