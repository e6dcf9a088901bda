/*
 * Keeps a single registry that maps each cloud object type to its editor tab names. addTab creates
 * one BasicCloudEditorAddin per new tab, using either the given editor class or a holder class
 * chosen by the tab's position within the type, and registers it while the IDE is running. Adding
 * a tab name that already exists for the same type has no effect.
 */
package oracle.dbtools.raptor.oviewer.cloud;

import java.util.ArrayList;
import java.util.HashMap;

import oracle.dbtools.raptor.cloud.navigator.ViewerStyle;
import oracle.ide.Ide;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;

public class CloudEditorUtils {
  
    private static CloudEditorUtils _INSTANCE;
    
    /**
     * Maps an object type to its tab names in the order they were added; a tab's index here picks
     * its holder class.
     */
    HashMap<String,ArrayList<String>> _editors = new HashMap<String,ArrayList<String>>();
    
    private CloudEditorUtils() {}
    
    public static synchronized CloudEditorUtils getInstance() {
        if(_INSTANCE==null) {
            _INSTANCE = new CloudEditorUtils();
        }
        return _INSTANCE;
    }
    
    public void addTab(String tabName, String type, Class<? extends Editor> c, Float customWeight, String uri, ViewerStyle viewerStyle) throws ClassNotFoundException {
        // When an editor class is given, it is used instead of loading a holder class.
        if(_editors.get(type)==null) {
            _editors.put(type, new ArrayList<String>());
        }
        ArrayList<String> list = _editors.get(type);
        if(!list.contains(tabName)) {
            // each tab of a type gets its own holder editor class
            String name = "oracle.dbtools.raptor.oviewer.jsoneditor.holders.JSONBasedEditor"+list.size();
            
            Class<? extends Editor> editorClass = c;
            // The class is loaded before the name is recorded, so a ClassNotFoundException leaves
            // the list unchanged and the tab can be added again later.
            if (editorClass == null) {
                ClassLoader loader = this.getClass().getClassLoader();
                editorClass =
                   loader.loadClass(name).asSubclass(oracle.ide.editor.Editor.class);
            }
                                  

            _editors.get(type).add(tabName);
            BasicCloudEditorAddin addin = new BasicCloudEditorAddin(tabName, type, editorClass, customWeight, uri, viewerStyle);
        
            // Outside a running IDE, the addin is created but not registered.
            if (Ide.isRunning() && EditorManager.getEditorManager() != null){
                EditorManager.getEditorManager().registerDynamic(addin);
            }
        }
    }

    /**
     * Returns null for a type that has no tabs.
     */
    public ArrayList<String> getEditors(String type) {
        return _editors.get(type);
    }
}
