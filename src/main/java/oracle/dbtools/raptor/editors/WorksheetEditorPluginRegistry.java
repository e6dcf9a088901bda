/*
 * Collects plugin factories and, for a worksheet's context, asks each one in registration order
 * for its plugins and returns all of them in one new list.
 */
package oracle.dbtools.raptor.editors;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.ide.Context;
import oracle.javatools.editor.plugins.EditorPlugin;

/**
 * The factories whose plugins every SQL worksheet gets.
 */
public final class WorksheetEditorPluginRegistry
{
  /**
   * Copy-on-write, so a registration made while createWorksheetPlugins iterates neither fails nor
   * changes that pass.
   */
  private static final List<WorksheetEditorPluginsFactory> s_factories = new CopyOnWriteArrayList<WorksheetEditorPluginsFactory>();

  private WorksheetEditorPluginRegistry()
  {
  }

  public static void registerFactory(WorksheetEditorPluginsFactory factory)
  {
    // A null factory, or one already registered (by equals), is ignored.
    if (factory != null && !s_factories.contains(factory))
    {
      s_factories.add(factory);
    }
  }

  /**
   * @return the plugins of every registered factory for a worksheet's context
   */
  public static List<EditorPlugin> createWorksheetPlugins(Context context)
  {
    List<EditorPlugin> plugins = new ArrayList<EditorPlugin>();
    for (WorksheetEditorPluginsFactory factory : s_factories)
    {
      plugins.addAll(factory.createWorksheetPlugins(context));
    }
    return plugins;
  }
}
