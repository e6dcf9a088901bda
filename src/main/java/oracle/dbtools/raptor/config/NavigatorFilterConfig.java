/*
 * Keeps navigator filter settings for several database products in a nested property structure
 * under the NAVIGATIONFILTER key. The setters turn a nested map of Booleans and sub-maps into a
 * HashStructure, store it under a product key in the working structure hs, and then put hs into
 * the wrapped structure. The getters read from the wrapped structure and return sorted nested
 * maps. checkForMigration rewrites version-1 data so that node labels become type names taken from
 * the navigator query factory, and then stamps version 2.
 */
package oracle.dbtools.raptor.config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;

import oracle.dbtools.raptor.navigator.db.model.DatabaseFolder;
import oracle.dbtools.raptor.navigator.db.model.ObjectCategory;
import oracle.dbtools.raptor.navigator.db.model.ObjectType;
import oracle.dbtools.raptor.navigator.db.xml.QueryFactory;
import oracle.ide.config.Preferences;
import oracle.ide.panels.TraversableContext;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.PropertyStorage;
import oracle.javatools.util.Copyable;

/**
 * Wraps a property structure and reads filter settings from its NAVIGATIONFILTER entry. The
 * setters write values into that entry and keep the other saved values.
 */
public class NavigatorFilterConfig extends HashStructureAdapter implements Copyable {

    /**
     * Key in the wrapped structure that holds the filter entry: the feature flag, one
     * sub-structure per product key and the version number.
     */
    public static final String NAVIGATIONFILTER = "NAVIGATIONFILTER";
    /**
     * Boolean key inside the filter entry; it is also accepted by storeAllElements as the key that
     * selects the flag branch.
     */
    public static final String ENABLE_FEATURE = "ENABLE_FEATURE"; // $NON-NLS-$
    /**
     * Product keys name the sub-structures inside the filter entry; each maps node keys to flags
     * or nested structures.
     */
    public static final String ORACLE = "ORACLE"; // $NON-NLS-$
    public static final String MYSQL = "MYSQL"; // $NON-NLS-$
    public static final String DB2 = "DB2"; // $NON-NLS-$
    public static final String ACCESS = "ACCESS"; // $NON-NLS-$
    public static final String SQLSERVER = "SQLSERVER"; // $NON-NLS-$
    public static final String SYBASE = "SYBASE"; // $NON-NLS-$
    public static final String TIMESTEN = "TIMESTEN"; // $NON-NLS-$
    public static final String TERADATA = "TERADATA"; // $NON-NLS-$
    public static final String POSTGRESQL = "POSTGRESQL"; // $NON-NLS-$

    /**
     * Stored inside the filter entry. checkForMigration reads it with a default of 1, so data
     * saved without it counts as version 1.
     */
    private static final String VERSION_KEY = "NavigatorFilter.Version";
    /**
     * Written after migration. checkForMigration only acts when the stored version is 1.
     */
    static final int API_VERSION = 2;
    
    private static final Logger LOGGER = Logger.getLogger(NavigatorFilterConfig.class.getName());
    
    /**
     * Working filter entry that the setters fill. It is put back into the wrapped structure
     * whenever it is not already the stored NAVIGATIONFILTER entry.
     */
    private HashStructure hs = null;
    
    private NavigatorFilterConfig(HashStructure data)
    {
        super(data);
        // hs starts as the stored NAVIGATIONFILTER entry when one exists, so the setters keep the
        // other saved values. The getters read the wrapped structure.
        HashStructure stored = data.getHashStructure(NAVIGATIONFILTER);
        hs  = (stored != null) ? stored : HashStructure.newInstance();
    }
    
    public static NavigatorFilterConfig getInstance(PropertyStorage data)
    {
        // Each call builds a new wrapper; no instance is cached between calls.
        return new NavigatorFilterConfig(findOrCreate(data, NAVIGATIONFILTER));
    }
    
    public static NavigatorFilterConfig getInstance(TraversableContext ctx)
    {
        return getInstance(ctx.getPropertyStorage());
    }

    /**
     * Synchronized on the class and wraps the global preferences storage.
     */
    public static synchronized NavigatorFilterConfig getInstance()
    {
        return getInstance(Preferences.getPreferences());
    }
    
    public NavigatorFilterConfig()
    {
        // Wraps a new empty structure, so values set through this instance live only in this
        // object's own structure.
        super(HashStructure.newInstance());
        hs  = HashStructure.newInstance();
    }
    
    public void setFeatureEnabled(boolean enabled)
    {
        // No element map is needed here; only the flag is written.
        storeAllElements(null,ENABLE_FEATURE, enabled);
    }
    
    public void putAllOracleElements(Map<String, Object> data)
    {
        // Replaces the whole ORACLE sub-structure with the converted map. The boolean argument is
        // only used by the flag branch.
        storeAllElements(data, ORACLE,true);
    }
    
    public void putAllTimesTenElements(Map<String, Object> data)
    {
        storeAllElements(data, TIMESTEN,true);
    }
    
    /**
     * Converts recursively: Boolean values are stored with putBoolean, Map values become nested
     * structures, and other values are dropped. For example, {"Tables": true, "Views": {"V1":
     * false}} gives a Tables flag and a Views structure holding V1. Null data yields an empty
     * structure, and a non-String key throws ClassCastException.
     */
    private HashStructure mapToHashStructure(Map<String, Object> data)
    {
        HashStructure hsLocal = HashStructure.newInstance();
        if(data != null) {
            Iterator iter = data.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry obj = (Map.Entry)iter.next();
                String k = (String)obj.getKey();
                Object v = obj.getValue();
                
                if(v instanceof Boolean)
                {
                    hsLocal.putBoolean(k, (boolean)v);
                }
                else if(v instanceof Map<?,?>)
                {
                    HashStructure value = mapToHashStructure((Map<String, Object>)v);
                    hsLocal.putHashStructure(k, value);
                }
            }
        }
        return hsLocal;
    }
    
    private void storeAllElements(Map<String, Object> data,String hsKey, boolean featureEnabled)
    {       
         // The flag branch writes only the boolean and ignores data, so setFeatureEnabled can pass
         // null.
         if(hsKey.equals(ENABLE_FEATURE)) {
            hs.putBoolean(hsKey,featureEnabled);
        }
        
        // A product key converts data and stores the result in hs, replacing any earlier
        // sub-structure under that key. A key that matches no branch changes nothing in hs, but
        // the final step still runs.
        if(hsKey.equals(ORACLE)) {
            HashStructure hsLocal = mapToHashStructure(data);
            hs.putHashStructure(hsKey,hsLocal);
        }
        if(hsKey.equals(MYSQL)) {
            HashStructure hsLocal = mapToHashStructure(data);
            hs.putHashStructure(hsKey, hsLocal);
        }
        if(hsKey.equals(DB2)) {
               HashStructure hsLocal = mapToHashStructure(data);
               hs.putHashStructure(hsKey, hsLocal);
        }
        if(hsKey.equals(SYBASE)) {
            HashStructure hsLocal = mapToHashStructure(data);
            hs.putHashStructure(hsKey, hsLocal);
        }
        if(hsKey.equals(TERADATA)) {
            HashStructure hsLocal = mapToHashStructure(data);
            hs.putHashStructure(hsKey, hsLocal);
        }
        if(hsKey.equals(TIMESTEN)) {
            HashStructure hsLocal = mapToHashStructure(data);
            hs.putHashStructure(hsKey, hsLocal);
        }
        if(hsKey.equals(SQLSERVER)) {
            HashStructure hsLocal = mapToHashStructure(data);
            hs.putHashStructure(hsKey, hsLocal);
        }
        if(hsKey.equals(POSTGRESQL)) {
            HashStructure hsLocal = mapToHashStructure(data);
            hs.putHashStructure(hsKey, hsLocal);
        }
        if(hsKey.equals(ACCESS)) {
            HashStructure hsLocal = mapToHashStructure(data);
            hs.putHashStructure(POSTGRESQL, hsLocal);
        }
        // Every store writes hs as the NAVIGATIONFILTER entry unless hs already is that entry.
        if(_hash.getHashStructure(NAVIGATIONFILTER) != hs) {
            _hash.putHashStructure(NAVIGATIONFILTER, hs);
        }
    }

    /**
     * Each product getter delegates to getAllElements with its key.
     */
    public Map<String, Object> getAllOracleElements()
    {
        return getAllElements(ORACLE);
    }

    public Map<String, Object> getAllMySQLElements()
    {
        return getAllElements(MYSQL);
    }

    public Map<String, Object> getAllDB2Elements()
    {
        return getAllElements(DB2);
    }
    
    public Map<String, Object> getAllSybaseElements()
    {
        return getAllElements(SYBASE);
    }
    
    public Map<String, Object> getAllTeradataElements()
    {
        return getAllElements(TERADATA);
    }
    
    public Map<String, Object> getAllTimesTenElements()
    {
        return getAllElements(TIMESTEN);
    }
    

    public Map<String, Object> getAllSQLServerElements()
    {
        return getAllElements(SQLSERVER);
    }
    
    public Map<String, Object> getAllPostGreSQLElements()
    {
        return getAllElements(POSTGRESQL);
    }
    
    public Map<String, Object> getAllAccessElements()
    {
        return getAllElements(ACCESS);
    }
    
    /**
     * Reads the wrapped structure, not hs. The result is false when the filter entry is missing or
     * is not a HashStructure.
     */
    public boolean isFeatureEnabled()
    {
       Object retrieve = _hash.getObject(NAVIGATIONFILTER);
       boolean result = false;
       if((retrieve != null) && (retrieve instanceof HashStructure ))
       {
           HashStructure navFilterHS = (HashStructure)retrieve;
           if(navFilterHS != null) {
               result = navFilterHS.getBoolean(ENABLE_FEATURE);    
           }
       }
        return result;   
    }
    
    /**
     * Returns the immutable empty map when there is no filter entry. Otherwise it returns a new
     * TreeMap sorted by key, which is empty when the product key is absent because
     * hashStructureToMap accepts null. Changes to the result are not written back.
     */
    private Map<String, Object> getAllElements(String key)
    {
        Object retrieve = _hash.getObject(NAVIGATIONFILTER);
        Map<String,Object> map = Collections.emptyMap();
        if((retrieve != null) && (retrieve instanceof HashStructure )) {
            HashStructure navFilterHS = (HashStructure)retrieve;
            if(navFilterHS != null) {
                HashStructure navFilterLocalHS = navFilterHS.getHashStructure(key);
                map = hashStructureToMap(navFilterLocalHS);
            }
        }
        return map;

    }
    
    /**
     * String values are parsed as Boolean, so "TRUE" or "true" gives true and any other text gives
     * false. Nested structures become nested sorted maps, and other value kinds are dropped.
     */
    private Map<String, Object> hashStructureToMap(HashStructure HS) 
    {
        TreeMap<String, Object> treemap = new TreeMap<String, Object>();
        int i = 0;
        if(HS != null) {
            Set<String> keySet = HS.keySet();
            for(String key : keySet) {
                Object obj = HS.getObject(key);
                if(obj != null) {
                    if(obj instanceof String) {
                        treemap.put(key, new Boolean(obj.toString()));
                    }
                    else if(obj instanceof HashStructure) {
                        Map<String, Object> hs1 = hashStructureToMap((HashStructure)obj);
                        treemap.put(key, hs1);
                    }
                }
            }
        }
        return treemap;
    }
    
    /**
     * Check data storage for older data
     */
    void checkForMigration()
    {
        // Nothing happens when there is no filter entry.
        HashStructure data = _hash.getHashStructure(NAVIGATIONFILTER);
        if(data != null) {
            // Only version 1 triggers migration; version 2 and any other number leave the data as
            // it is.
            int v = data.getInt(VERSION_KEY, 1);
            switch(v) {
                case 1:
                    migrateFilterSettingsToV2(data);
                    break;
                default:
                    // No migration needed
                    break;
            }
        }
    }
    
    /**
     * Only the ORACLE and TIMESTEN sub-structures are rewritten; other product keys keep their
     * keys. The version is stamped even when neither sub-structure exists, so a later check does
     * not migrate again.
     */
    private void migrateFilterSettingsToV2(HashStructure data)
    {
        // Oracle
        HashStructure oracle = data.getHashStructure(ORACLE);
        if(oracle != null) {
            HashStructure nu = updateSettings(oracle,this.getTypeMap("Oracle"));
            data.putHashStructure(ORACLE,nu);
        }
        
        // TimesTen
        HashStructure timesten = data.getHashStructure(TIMESTEN);
        if(timesten != null) {
            HashStructure nu = updateSettings(timesten,this.getTypeMap("TimesTen"));
            data.putHashStructure(TIMESTEN,nu);
        }
        // Written after both rewrites, so checkForMigration treats this data as already migrated.
        data.putInt(VERSION_KEY,  API_VERSION);
    }

    /**
     * Builds a label-to-type map for the whole navigator tree of the product, starting from the
     * top level with a null parent. Top-level types are added after categories, so a type whose
     * label matches a category label overwrites the category's entry.
     */
    private Map<String, String> getTypeMap(String product)
    {
        Map<String, String> typeMap = new HashMap<>();
        // Get all categories and types
        QueryFactory factory = QueryFactory.getFactory("sqldev.nav",product);
        typeMap.putAll(findCategories(factory,null));
        typeMap.putAll(findTypes(factory,null));
        return typeMap;
    }

    /**
     * Look for categories
     */
    private Map<String, String> findCategories(QueryFactory factory,String parentType)
    {
        Map<String, String> map = new HashMap<>();
        // Each category maps its label to its type. The method then recurses into that category's
        // child categories and types, using the category type as the parent. Because the children
        // are added later, a child with the same label overwrites the category's entry.
        ObjectCategory[] categories = factory.listCategories(parentType);
        if(categories != null) {
            for(ObjectCategory oc : categories) {
                String lbl = oc.getLabel();
                String type = oc.getType();
                map.put(lbl, type);
                // Recursively search for sub-nodes
                Map<String, String> submap = findCategories(factory, type);
                map.putAll(submap);
                submap = findTypes(factory, type);
                map.putAll(submap);
            }
        }
        return map;
    }

    /**
     * Gather the types along with their label/type
     */
    private Map<String, String> findTypes(QueryFactory factory,String parentType)
    {
        Map<String, String> map = new HashMap<>();
        // Only the label of the first folder is used for each type, and types with no folders add
        // nothing. Two types whose first folders share a label keep the type that came later.
        ObjectType[] types = factory.listTypes(parentType);
        if(types != null) {
            for(ObjectType type : types) {
                // Create key/value of label/type
                DatabaseFolder[] folders = type.getFolders();
                if(folders != null && folders.length > 0) {
                    String type1 = type.getType();
                    DatabaseFolder folder1 = folders[0];
                    String lbl = folder1.getLabel();
                    map.put(lbl, type1);
                }
            }
        }
        return map;
    }

    /**
     * Actual migration of Map change from the label of each node in the filtered list
     * to the equivalent type
     */
    HashStructure updateSettings(HashStructure hs,Map<String,String> map)
    {
        // Builds a new structure rather than editing the argument; the parameter hs is not the
        // field. Each key is replaced by its mapped type when the map has one, and otherwise kept.
        // Example: with {"Tables" -> "TABLE"}, the key "Tables" becomes "TABLE". Nested structures
        // are rewritten recursively with the same map, String values are copied, and other values
        // are dropped. When two old keys map to the same type, the later one in key iteration
        // wins. Null input yields an empty structure.
        HashStructure nu = HashStructure.newInstance();
        if(hs != null) {
            Set<String> keySet = hs.keySet();
            for(String key : keySet) {
                // Retrieve the type if it exists or keep the key
                String nuKey = map.getOrDefault(key, key);
                Object obj = hs.getObject(key);
                if(obj instanceof HashStructure) {
                    // Recursively step into this HashStructure
                    HashStructure hs1 = updateSettings((HashStructure)obj,map);
                    nu.putHashStructure(nuKey, hs1);
                }
                else if(obj instanceof String) {
                    nu.putString(nuKey, (String)obj);
                }
                
            }
        }
        return nu;
    }
    
    private void printTreeMap(TreeMap<String, Object> map,String prefix)
    {
        if(map != null) {
            Set<String> keys = map.keySet();
            for(String key : keys) {
                Object obj = map.get(key);
                if(obj != null) {
                    if(obj instanceof Boolean) {
                        System.out.println("          \t["+key+","+obj+"]");
                    }
                    if(obj instanceof TreeMap) {
                        printTreeMap((TreeMap<String, Object>) obj,key);
                    }
                }
            }
        }
    }
}
