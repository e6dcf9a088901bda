/*
 * Maps lower-cased reader type names to reader classes, filled by a static block that instantiates
 * six readers and registers each under its own getType value. getReader builds a new reader per
 * call, so lookups are case-insensitive and callers never share reader state.
 */
package oracle.dbtools.raptor.data.readers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataReaderRegistry
{
  private static Map<String, Class<? extends DataReadable>> s_registry = new HashMap<String, Class<? extends DataReadable>>();

  static {
    registerReader(new oracle.dbtools.raptor.data.readers.DelimitedReader());
    registerReader(new oracle.dbtools.raptor.data.readers.CSVReader());
    registerReader(new oracle.dbtools.raptor.data.readers.XLSReader());
    registerReader(new oracle.dbtools.raptor.data.readers.XLSXReader());
    registerReader(new oracle.dbtools.raptor.data.readers.TxtReader());
    registerReader(new oracle.dbtools.raptor.data.readers.TxtReader2());
  }

  public static synchronized void registerReader(DataReadable dr) {
    // A later reader reporting the same type replaces the earlier class, so the order in the
    // static block decides which wins.
    s_registry.put(dr.getType().toLowerCase(), dr.getClass());
  }

  public static synchronized void unregisterReader(DataReadable dr) {
    s_registry.remove(dr.getType().toLowerCase());
  }

  public static synchronized DataReadable getReader(String dsType) {
    try {
      // An unregistered type makes get return null, so the call throws NullPointerException, which
      // neither catch handles; isTypeRegistered can be checked first.
      return (DataReadable) s_registry.get(dsType.toLowerCase()).newInstance();
    } catch (InstantiationException e) {
      Logger.getLogger(DataReaderRegistry.class.getName()).log(Level.SEVERE, "Unable to instantiate the Data Reader");
      return null;
    } catch (IllegalAccessException e) {
      Logger.getLogger(DataReaderRegistry.class.getName()).log(Level.SEVERE, "Unable to instantiate the Data Reader");
      return null;
    }

  }

  public static synchronized List<String> getTypes() {
    List<String> dsTypes = new ArrayList<String>();
    // A copy, so callers may change it freely; HashMap gives no set order.
    dsTypes.addAll(s_registry.keySet());
    return dsTypes;
  }

  public static boolean isTypeRegistered(String searchType){
    if(s_registry.get(searchType.toLowerCase()) != null){
      return true;
    }
    return false;
  }
}
