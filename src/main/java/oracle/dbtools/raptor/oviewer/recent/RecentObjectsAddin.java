/*
 * Supplies the single Tracker that records recently opened database objects. On IDE startup it
 * registers a factory that gives each SQL worksheet an IdentifierDefinitionLookup plugin.
 */
package oracle.dbtools.raptor.oviewer.recent;

import java.util.Collections;
import java.util.List;

import oracle.dbtools.parser.plsql.IdentifierDefinitionLookup;
import oracle.dbtools.raptor.editors.WorksheetEditorPluginRegistry;
import oracle.dbtools.raptor.editors.WorksheetEditorPluginsFactory;
import oracle.ide.Addin;
import oracle.ide.Context;
import oracle.javatools.editor.plugins.EditorPlugin;

public class RecentObjectsAddin implements Addin {

    static final String VIEW_TYPE = "RECENT_OBJECTS_VIEW_TYPE";
    /**
     * Built during class initialization, so the Tracker's listener registrations happen as soon as
     * this class loads and before any panel asks for it.
     */
    private static Tracker TRACKER = new Tracker();

    static Tracker getTracker()
    {
      return TRACKER;
    }

    @Override
    public void initialize() {
        WorksheetEditorPluginRegistry.registerFactory(new WorksheetEditorPluginsFactory() {
                public List<? extends EditorPlugin> createWorksheetPlugins(Context ctx) {
                    return Collections.singletonList(new IdentifierDefinitionLookup(ctx));
                }
            });
    }

}
