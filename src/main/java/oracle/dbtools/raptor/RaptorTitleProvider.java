/*
 * Builds window titles from the main window's title, followed by " : " and the node's long label
 * when the view is an editor with a node.
 */
package oracle.dbtools.raptor;

import oracle.ide.Ide;
import oracle.ide.TitleProvider;
import oracle.ide.editor.Editor;
import oracle.ide.model.Node;
import oracle.ide.view.View;

public class RaptorTitleProvider implements TitleProvider {

    public String getTitle(View view) {
        StringBuffer b = new StringBuffer();
        b.append(Ide.getMainWindow().getMainTitle());
        if (view instanceof Editor) {
            Node node = ((Editor)view).getContext().getNode();
            // Editors without a node get the bare main title.
            if (node != null) {
                String longLabel = node.getLongLabel();
                b.append(" : ").append(longLabel);
            }
        }
        return b.toString();
    }
    
}
