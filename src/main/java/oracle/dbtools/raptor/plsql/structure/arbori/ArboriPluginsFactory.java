/*
 * Gives editors a code-folding plugin when their context node is an ArboriNode, and no plugins for
 * any other node.
 */
package oracle.dbtools.raptor.plsql.structure.arbori;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oracle.ide.Context;
import oracle.ide.ceditor.EditorPluginsFactory;
import oracle.ide.model.Node;
import oracle.javatools.editor.plugins.EditorPlugin;

/**
 * Supply editor plugins to Arbori editors.
 */
public final class ArboriPluginsFactory implements EditorPluginsFactory {

    @Override
    public List createPlugins(Context context) {
        Node node = context.getNode();
        // Each call builds a new ArboriFoldingPlugin in a fixed-size list; a null node fails
        // instanceof, so it also gets the empty list.
        return node instanceof ArboriNode ? Arrays.asList(new EditorPlugin[]{new ArboriFoldingPlugin()}) : Collections.emptyList();
    }
}
