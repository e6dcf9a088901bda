/*
 * Persists filter arguments per object type inside a PropertyStorage, under a hash structure
 * stored at the key FilterCache. Each object type maps to a list of hash structures, one per
 * argument map. A map takes one of three forms: a match-any flag, an include-synonyms flag, or a
 * condition with ARG_NAME, ARG_PRED and ARG_CASE strings plus an optional ARG_VALS string array.
 * setFilterArguments writes that list and getFilterArguments reads it back into maps.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.ListStructure;
import oracle.javatools.data.PropertyStorage;

class FilterCache
  extends HashStructureAdapter {
  private static final String DATA_KEY = "FilterCache";

  static FilterCache getInstance(PropertyStorage data) {
    // Each call builds a new adapter over the structure stored under the FilterCache key, creating
    // it when absent.
    return new FilterCache(findOrCreate(data, "FilterCache"));
  }

  private FilterCache(HashStructure hs) {
    super(hs);
  }

  List<Map<String, Object>> getFilterArguments(String objType) {
    // Stays null, not an empty list, when nothing has been stored for the type.
    List<Map<String, Object>> filterArg = null;
    ListStructure hs = this._hash.getListStructure(objType);
    if (hs != null) {
      filterArg = new ArrayList();
      for (Iterator it = hs.iterator(); it.hasNext(); ) {
        HashStructure h = (HashStructure) it.next();

        Map attrsMap = new HashMap();
        // Flag keys are checked first and exclusively: a stored entry with ARG_MATCH_ANY produces
        // only that entry, even if it also holds condition keys.
        if (h.containsKey("ARG_MATCH_ANY")) {
          attrsMap.put("ARG_MATCH_ANY", Boolean.valueOf(h.getBoolean("ARG_MATCH_ANY")));
        } else if (h.containsKey("ARG_INCLUDE_SYNS")) {
          attrsMap.put("ARG_INCLUDE_SYNS", Boolean.valueOf(h.getBoolean("ARG_INCLUDE_SYNS")));
        } else {
          attrsMap.put("ARG_NAME", h.getString("ARG_NAME"));
          attrsMap.put("ARG_PRED", h.getString("ARG_PRED"));
          attrsMap.put("ARG_CASE", h.getString("ARG_CASE"));

          ListStructure args = h.getListStructure("ARG_VALS");
          // ARG_VALS is left out of the map when the stored list is missing or empty, so readers
          // must handle its absence.
          if ((args != null) && (args.size() > 0)) attrsMap.put("ARG_VALS", args.toArray(new String[args.size()]));
        }
        filterArg.add(attrsMap);
      }
    }
    return filterArg;
  }


  @SuppressWarnings({ "unchecked", "rawtypes" })
  void setFilterArguments(String objectType, List<Map<String, Object>> args) {
    ListStructure ls = ListStructure.newInstance();
    // Replaces any list already stored for the type, so passing an empty list clears its
    // arguments.
    _hash.putListStructure(objectType, ls);
    for (Map args2 : args) {
      HashStructure h = HashStructure.newInstance();
      ls.add(h);
      // Flag values must be Boolean; a null value throws when unboxed.
      if (args2.containsKey("ARG_MATCH_ANY")) h.putBoolean("ARG_MATCH_ANY", ((Boolean) args2.get("ARG_MATCH_ANY")).booleanValue());
      else if (args2.containsKey("ARG_INCLUDE_SYNS")) h.putBoolean("ARG_INCLUDE_SYNS", ((Boolean) args2.get("ARG_INCLUDE_SYNS")).booleanValue());
      else for (Iterator i = args2.entrySet().iterator(); i.hasNext(); ) {
          Map.Entry<String,Object> entry = (Map.Entry)i.next();
          String name = entry.getKey();
          // ARG_VALS becomes a string list, empty for a null array; every other value is cast to
          // String, so a non-String value throws ClassCastException.
          if ("ARG_VALS".equals(name)) {
            String[] vals = (String[]) entry.getValue();
            ListStructure values = ListStructure.newInstance();
            if (vals != null) {
              for (String val : vals) {
                values.add(val);
              }
            }
            h.putListStructure(name, values);
          } else {
            h.putString(name, (String) entry.getValue());
          }
        }
    }
  }
}
