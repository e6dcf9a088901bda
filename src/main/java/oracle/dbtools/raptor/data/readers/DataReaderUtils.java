package oracle.dbtools.raptor.data.readers;

import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.dbtools.raptor.utils.DBObject;

public class DataReaderUtils
{
  
  public static String getTempName(String tablePrefx){
    // The name is prefix, "_", then a 17-character timestamp. Two calls within the same
    // millisecond give the same name.
    SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd_HHmmssSSSS");
    Date date = new Date();

    StringBuilder tempName= new StringBuilder(formatter.format(date));
    return tablePrefx+"_"+tempName;    
  }
  
  public static String getUniqueName(String tablePrefx){
    // No separator follows the prefix, and names repeat within one millisecond.
    SimpleDateFormat formatter = new SimpleDateFormat("dd_HHmmssSSSS");
    Date date = new Date();

    StringBuilder tempName= new StringBuilder(formatter.format(date));
    return tablePrefx+tempName;    
  }
  
  
  public static boolean isSame(DBObject obj1, DBObject obj2) {
    // Case-sensitive; all four of connection, schema, type and object name must match.
    return obj1.getConnectionName().equals(obj2.getConnectionName()) && 
      obj1.getSchemaName().equals(obj2.getSchemaName()) &&
      obj1.getObjectType().equals(obj2.getObjectType()) &&
      obj1.getObjectName().equals(obj2.getObjectName());
      
  }

}
