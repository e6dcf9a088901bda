/*
 * Wraps the EXTERNALEDITOR section of a property storage, which maps each mode type to a list of
 * command strings. putAllElements replaces the data under the EXTERNALEDITOR key of the wrapped
 * structure, and getAllElements reads that key back as copied lists. When nothing is stored under
 * the key, getAllElements falls back to commands from AppCommandXmlParser. The per-mode lookups go
 * through getAllElements, so they see that fallback too.
 */
package oracle.dbtools.raptor.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.raptor.mimeeditor.AppCommandXmlParser;
import oracle.ide.config.Preferences;
import oracle.ide.panels.TraversableContext;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.ListStructure;
import oracle.javatools.data.PropertyStorage;
import oracle.javatools.util.Copyable;

public class ExternalEditorConfig extends HashStructureAdapter implements Copyable {

    public static final String EXTERNALEDITOR  = "EXTERNALEDITOR";  //$NON-NLS-1$
    
    private ExternalEditorConfig(HashStructure hash) {
        super(hash);
    }

    /**
     * Finds or creates the EXTERNALEDITOR section in the given storage and returns a new wrapper
     * around it on every call.
     */
    public static ExternalEditorConfig getInstance(PropertyStorage config) {
        return new ExternalEditorConfig(findOrCreate(config,EXTERNALEDITOR));
    }
    
    public static ExternalEditorConfig getInstance(TraversableContext context) {
        return getInstance(context.getPropertyStorage());
    }
    
    public static synchronized ExternalEditorConfig getInstance() {
    		
        return getInstance(Preferences.getPreferences());
    }
    
    
    /**
     * Wraps a fresh empty structure that is not tied to any storage.
     */
    public ExternalEditorConfig() {
        super(HashStructure.newInstance());
    }
    
    /**
     * Returns the last command listed for the mode, or null when the mode has none. For [a, b] the
     * result is b.
     */
    public String getCommandLine(String modeType) {
        String result = null;
        List<String> elements = getAllElements(modeType);
        for(String element: elements) {
            result = element;
        }
        return result;
    }
    
    /**
     * Returns a copy, so changes to the list do not reach the stored data, and an unknown mode
     * gives an empty list.
     */
    public List<String> getAllElements(String modeType) {
        List<String> result = new ArrayList<String>();
        List<String> list = getAllElements().get(modeType);
        if(list!=null) {
            result.addAll(list);
        }
        return result;
    }
    
    /**
     * Copies each list into a new ListStructure and replaces the whole stored map, so modes left
     * out of the argument are dropped.
     */
    public void putAllElements(Map<String, List<String>> all ) {
        HashStructure t = HashStructure.newInstance();
    		for(String key: all.keySet()) {
    		    List<String> list = all.get(key);
                ListStructure na = ListStructure.newInstance();
                for(String f:list) {
                    na.add(f);
                }
    			t.putListStructure(key, na);
    		}
       _hash.putHashStructure(EXTERNALEDITOR, t);
    }

    public Map<String, List<String>> getAllElements() {
        Map<String,List<String>> result = new HashMap<String,List<String>>();
	    Object top= _hash.getObject(EXTERNALEDITOR);
	    if(top!=null) {
          if(top instanceof HashStructure) {
              HashStructure map = (HashStructure)top;
              for(String key: (Set<String>) (Set) map.keySet()) {
                  ListStructure value = map.getOrCreateListStructure(key);
                  List<String> list = new ArrayList<String>();
                  // The copy is made while holding the list's iterator lock.
                  synchronized (value.iteratorLock()) {
                      for(Iterator it = value.iterator();it.hasNext();) {
                          String next = (String) it.next();
                          list.add(next);
                      }
                  }
                  result.put(key,list);
              }
          } else {
              // A value of any other type under the key gives null, not an empty map.
              return null;
          }
	    } else {
    		// Nothing is stored yet, so the result comes from the commands parsed by
    		// AppCommandXmlParser.
    		AppCommandXmlParser p = new AppCommandXmlParser();
    		p.parseAppCommandXML();
    		result = p.getMimeTypeExtensionCommands();
    	}
        
        return result;
    }
}
