package oracle.dbtools.raptor.editors;

import java.util.List;

import oracle.ide.Context;
import oracle.javatools.editor.plugins.EditorPlugin;

/**
 * Creates the plugins that each SQL worksheet gets when it opens.
 */
public interface WorksheetEditorPluginsFactory
{
  List<? extends EditorPlugin> createWorksheetPlugins(Context context);
}
