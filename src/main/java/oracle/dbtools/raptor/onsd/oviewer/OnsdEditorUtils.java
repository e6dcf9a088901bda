package oracle.dbtools.raptor.onsd.oviewer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.raptor.onsd.OnsdBrowserResources;
import oracle.dbtools.raptor.onsd.controls.display.DisplayOnsdIterator;
import oracle.dbtools.raptor.onsd.navigator.ViewerStyle;
import oracle.ide.Ide;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;

/**
 * Registers the viewer tabs of the NoSQL object types, each tab once per type.
 */
public class OnsdEditorUtils {

    private static OnsdEditorUtils s_instance;

    /** The tab keys registered for each object type. */
    private final Map<String, Set<String>> m_tabs = new HashMap<String, Set<String>>();

    private OnsdEditorUtils() {
    }

    public static synchronized OnsdEditorUtils getInstance() {
        if (s_instance == null) {
            s_instance = new OnsdEditorUtils();
        }
        return s_instance;
    }

    /**
     * Registers a viewer tab for objects of the type, unless the type has it already.
     *
     * @param tabKey the bundle key of the tab name
     * @param editorClass the editor of the tab, or null for the default NoSQL editor
     * @param displayClass the display of the tab, or null for the default display
     * @param weight the order of the tab (higher first)
     * @param uri the name of the display method that lists the rows
     */
    public synchronized void addTab(String tabKey, String type, Class<? extends Editor> editorClass,
                                    Class<? extends DisplayOnsdIterator> displayClass, float weight, String uri, ViewerStyle style) {
        Set<String> tabs = m_tabs.get(type);
        if (tabs == null) {
            tabs = new HashSet<String>();
            m_tabs.put(type, tabs);
        }
        if (tabs.add(tabKey)) {
            BasicOnsdEditorAddin addin = new BasicOnsdEditorAddin(OnsdBrowserResources.getString(tabKey), type, editorClass,
                                                                  displayClass, weight, uri, style);
            if (Ide.isRunning() && EditorManager.getEditorManager() != null) {
                addin.initialize();
            }
        }
    }
}
