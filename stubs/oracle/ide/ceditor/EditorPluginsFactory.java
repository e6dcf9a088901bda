// Stand-in for the IDE host API (not rebuilt here): supplies the editor plugins for the node a code editor opens.
package oracle.ide.ceditor;

import java.util.List;

import oracle.ide.Context;

public interface EditorPluginsFactory
{
  /** The plugins (oracle.javatools.editor.plugins.EditorPlugin) for the context's node; never null. */
  List createPlugins(Context context);
}
