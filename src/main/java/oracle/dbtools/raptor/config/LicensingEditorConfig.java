/*
 * Keeps per-connection licensing choices as tri-state values, mapping each connection name to a
 * list indexed by the pack constants at the end (0 change management through 4 advanced security).
 * getAllElements decodes the stored lists and pads short ones. It then builds a sorted map that
 * covers exactly the current Oracle connections, giving any connection without stored data five
 * PARTIAL entries. Setters fetch that map, change one entry and write the whole map back through
 * putAllElements, which replaces the stored structure. Getters return FALSE when a connection has
 * no list, for example a non-Oracle connection.
 */
package oracle.dbtools.raptor.config;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.config.Preferences;
import oracle.ide.panels.TraversableContext;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.ListStructure;
import oracle.javatools.data.PropertyStorage;
import oracle.javatools.ui.TriStateCheckBox;
import oracle.javatools.util.Copyable;

public class LicensingEditorConfig extends HashStructureAdapter implements Copyable
{

    public static final String LICENSINGEDITOR = "LICENSINGEDITOR";

    private static final Logger LOGGER = Logger.getLogger(LicensingEditorConfig.class.getName());
    
    /**
     * Wraps an existing structure. Only the getInstance factories call it.
     */
    private LicensingEditorConfig(HashStructure hash)
        {
            super(hash);
        }


    /**
     * Each call returns a new wrapper over the structure found or created under LICENSINGEDITOR in
     * the given storage. The connection data sits under a second LICENSINGEDITOR key inside that
     * structure.
     */
    public static LicensingEditorConfig getInstance(PropertyStorage context)
        {
            HashStructure parent = findOrCreate(context, LICENSINGEDITOR);
            return new LicensingEditorConfig(parent);
        }
    
    
    public static LicensingEditorConfig getInstance(TraversableContext context)
        {
    
            return getInstance(context.getPropertyStorage());
        }
    
        /**
         * Uses the IDE's global preferences and is synchronized on the class.
         */
        public synchronized static LicensingEditorConfig getInstance()
        {
            return getInstance(Preferences.getPreferences());
        }

    /**
     * Wraps a fresh empty HashStructure that is not attached to any preference storage, so values
     * set here stay in this instance.
     */
    public LicensingEditorConfig(){
        super(HashStructure.newInstance());
    }

    /**
     * The loop keeps only the last state, so the result is String.valueOf of the final list entry
     * (for a five-entry list, the advanced security value such as "PARTIAL"), or null when the
     * connection has no list.
     */
    public String getCommandLine(String connection){
        String cl = null;
        List<TriStateCheckBox.State> elements = getAllElements(connection);
        for(Iterator i = elements.iterator(); i.hasNext();){
            cl = String.valueOf(i.next());
        }
        return cl;
    }
    
    /**
     * Returns a new list copied from the connection's entry. It is empty when the connection is
     * not a current Oracle connection, and changing it does not touch storage.
     */
    public List<TriStateCheckBox.State> getAllElements(String connection){
    List<TriStateCheckBox.State> list = new ArrayList();
    Map<String, List<TriStateCheckBox.State>> map = getAllElements();
    List<TriStateCheckBox.State> contents = map.get(connection);
    if (contents != null)
        list.addAll(contents);
    return list;
}
    
    /**
     * type is an index given by the pack constants, and it must be within the connection's list
     * length.
     */
    public TriStateCheckBox.State getLicensingPackSetting(String connection, int type) {
        Map map = getAllElements();
        List<TriStateCheckBox.State> contents = (List)map.get(connection);
        if (contents != null) {
            return (TriStateCheckBox.State)contents.get(type);
        }
        return TriStateCheckBox.State.FALSE;
    }

 
    /**
     * Even when the connection has no list, the map is still written back. That replaces the
     * stored data with the lists of the current Oracle connections only.
     */
    public void setLicensingPackSetting(String connection, TriStateCheckBox.State value, int type) {
        Map<String, List<TriStateCheckBox.State>> map = getAllElements();
        List<TriStateCheckBox.State> contents = (List)map.get(connection);
        if (contents != null)
            contents.set(type, value);
        putAllElements(map);
    }
 
    public TriStateCheckBox.State getTuningPackSetting(String connection) {
        Map map = getAllElements();
        List<TriStateCheckBox.State> contents = (List)map.get(connection);
        if (contents != null) {
            return (TriStateCheckBox.State)contents.get(TUNING_PACK);
        }
        return TriStateCheckBox.State.FALSE;
    }
  
    /**
     * Unlike its getter, which always reads ADVANCED_COMPRESSION, this setter writes at whatever
     * index the caller passes.
     */
    public void setAdvancedCompressionSetting(String connection, TriStateCheckBox.State value, int index) {
        Map<String, List<TriStateCheckBox.State>> contentsMap = getAllElements();
        List<TriStateCheckBox.State> contentsList = (List)contentsMap.get(connection);
        if (contentsList != null) {
            contentsList.set(index, value);
        }
        putAllElements(contentsMap);
    }
 
    public TriStateCheckBox.State getAdvancedCompressionSetting(String connection) {
        Map map = getAllElements();
        List contentsList = (List)map.get(connection);
        if (contentsList != null) {
            return (TriStateCheckBox.State)contentsList.get(ADVANCED_COMPRESSION);
        }
        return TriStateCheckBox.State.FALSE;
    }
  
    public void setAdvancedSecuritySetting(String connection, TriStateCheckBox.State value, int index) {
        Map<String, List<TriStateCheckBox.State>> contentsMap = getAllElements();
        List<TriStateCheckBox.State> contentsList = (List)contentsMap.get(connection);
        if (contentsList != null) {
            contentsList.set(index, value);
        }
        putAllElements(contentsMap);
    }

    public TriStateCheckBox.State getAdvancedSecuritySetting(String connection) {
        Map map = getAllElements();
        List contentsList = (List)map.get(connection);
        if (contentsList != null) {
            return (TriStateCheckBox.State)contentsList.get(ADVANCED_SECURITY);
        }
        return TriStateCheckBox.State.FALSE;
    }

    /**
     * The literal 1 is the same position as TUNING_PACK.
     */
    public void setTuningPackSetting(String connection, TriStateCheckBox.State value) {
        Map<String, List<TriStateCheckBox.State>> map = getAllElements();
        List<TriStateCheckBox.State> list = (List)map.get(connection);
        if (list != null) {
            list.set(1, value);
        }
        putAllElements(map);
    }

    /**
     * Rebuilds the stored structure from scratch, saving each state by its enum name in a
     * ListStructure under its connection key. The result replaces the whole LICENSINGEDITOR entry,
     * so keys missing from changes are dropped.
     */
    public void putAllElements(Map<String, List<TriStateCheckBox.State>> changes){
        HashStructure hash = HashStructure.newInstance();
        for (String s : changes.keySet()) {
            List<TriStateCheckBox.State> vals = (List)changes.get(s);
            ListStructure newList = ListStructure.newInstance();
            for (TriStateCheckBox.State state : vals)
                newList.add(state.name());
            hash.putListStructure(s, newList);
        }
        _hash.putHashStructure(LICENSINGEDITOR, hash);
    }
    public Map<String, List<TriStateCheckBox.State>> getAllElements() {
        Map<String, List<TriStateCheckBox.State>> map = new HashMap();
        
        // A missing value or a value of any other type is treated as no stored data.
        Object value = _hash.getObject(LICENSINGEDITOR);
        if ((value != null) && (value instanceof HashStructure)) {
            HashStructure stored = (HashStructure)value;
            for (String key : (Set<String>) (Set) stored.keySet()) {
                ListStructure list;
                try {
                    // If a list cannot be read, for instance because valueOf rejects an unknown
                    // state name, a warning naming the key is logged and the key is skipped. That
                    // connection then gets the defaults below.
                    list = stored.getOrCreateListStructure(key);
                    List<TriStateCheckBox.State> states = new ArrayList();
                    // The list is iterated while holding its iterator lock.
                    synchronized (list.iteratorLock()) {
                        for (Iterator it = list.iterator(); it.hasNext();) {
                            String name = (String)it.next();
                            states.add(TriStateCheckBox.State.valueOf(name));
                        }
                    }
                    // older entries may lack the later pack columns
                    if (states.size() <= ADVANCED_COMPRESSION)
                        states.add(TriStateCheckBox.State.PARTIAL);
                    // Each check appends at most one entry. A three-entry list gains PARTIAL at
                    // index 3 and index 4, while a four-entry list gains PARTIAL only at index 4.
                    if (states.size() <= ADVANCED_SECURITY)
                        states.add(TriStateCheckBox.State.PARTIAL);
                    map.put(key, states);
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING,MessageFormat.format(oracle.dbtools.raptor.Messages.getString("LicensingConnectionWarning"),key));
                }
            }
        }
        // The TreeMap keeps connection names sorted. Only current Oracle connections are added, so
        // stored entries for other names are left out of the result.
        SortedMap sortedMap = new TreeMap();
        String[] connectionNames = getOracleConnections();
        if (connectionNames != null) {
            Arrays.sort(connectionNames);
            for (int i = 0, ei = connectionNames.length; i < ei; i++) {
                List contentsList = (List)map.get(connectionNames[i]);
                if (null == contentsList) {
                    // Falls back to an entry stored under the connection's display name.
                    contentsList = (List)map.get(Connections.getDisplayName(connectionNames[i]));
                }
                if (null == contentsList) {
                    // A connection with no stored entry gets five PARTIAL states, one for each
                    // pack index 0 to 4.
                    contentsList = new ArrayList();
                    contentsList.add(TriStateCheckBox.State.PARTIAL);
                    contentsList.add(TriStateCheckBox.State.PARTIAL);
                    contentsList.add(TriStateCheckBox.State.PARTIAL);
                    contentsList.add(TriStateCheckBox.State.PARTIAL);
                    contentsList.add(TriStateCheckBox.State.PARTIAL);
                }
                sortedMap.put(connectionNames[i], contentsList);
            }
        }
        return sortedMap;
    }

    /**
     * Keeps only the names that Connections reports as Oracle. It returns null rather than an
     * empty array when there are none, which getAllElements checks before sorting.
     */
    private String[] getOracleConnections() {
            String allConnections[];
            ArrayList connections = new ArrayList();
            allConnections = Connections.getInstance().getConnNames();
            
            for (String connection : allConnections) {
                if (Connections.getInstance().isOracle(connection))
                        connections.add(connection);
            }

            if (connections.size() == 0)
                return null;
            return (String[])connections.toArray(new String[connections.size()]);
        }


    /**
     * Positions of each pack in a connection's state list. The stored lists and the five-entry
     * defaults follow this order.
     */
    public static int CHANGE_MANGEMENT_PACK = 0;
    public static int TUNING_PACK = 1;
    public static int DIAGNOSTICS_PACK = 2;
    public static int ADVANCED_COMPRESSION = 3;
    public static int ADVANCED_SECURITY = 4;
}
