/*
 * Supplies the editor plugins for the node in the editor context: a PL/SQL node gets folding,
 * breadcrumbs, completion insight and the node's background parser, and any other node gets an
 * empty list.
 */
package oracle.dbtools.raptor.plsql;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.raptor.insight.CompletionInsight;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.plsql.breadcrumbs.PlSqlBreadcrumbsPlugin;
import oracle.dbtools.raptor.plsql.folding.PlSqlFoldingPlugin;
import oracle.ide.Context;
import oracle.ide.ceditor.EditorPluginsFactory;
import oracle.ide.model.Node;
import oracle.javatools.editor.plugins.EditorPlugin;

public final class PlSqlPluginsFactory implements EditorPluginsFactory
{
  public PlSqlPluginsFactory()
  {
  }

  public List createPlugins(Context context)
  {
    // The node alone decides which plugins are created, and the context is also handed to
    // CompletionInsight.
    Node node = context.getNode();
    List<EditorPlugin> plugins;
    if ( node instanceof PlSqlNode )
    {
        // Folding, breadcrumbs, completion and the node's own background parser are installed
        // together. Arrays.asList gives a fixed-size list.
        plugins =
           Arrays.asList(new EditorPlugin[]{
          new PlSqlFoldingPlugin(  (PlSqlNode)node),
          new PlSqlBreadcrumbsPlugin((PlSqlNode) node),
          new CompletionInsight(context, null),
          ((PlSqlNode)node).getParser()
        });
    }
    else
      plugins = Collections.emptyList();
    // Both branches give lists that cannot grow, and the empty one cannot be changed at all, so
    // callers must copy before adding plugins.
    return plugins;
  }

}
