/*
 * Reports a usage event each time an editor is activated. For database viewer nodes it adds the
 * object type and the encoded tab label, and for any node it adds the node's class name; open,
 * close and deactivate events are ignored.
 */
package oracle.dbtools.raptor.usage;

import java.net.URLEncoder;

import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.ide.Context;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorListener;
import oracle.ide.model.Node;

/**
 * Captures usage when editors are activated.
 */
public class EditorTracker implements EditorListener {
    private static final String EDITOR_ACTIVATED = "ACTIVATE_EDITOR";
    
    EditorTracker() {
        super();
    }

    public void editorActivated(Editor editor) {
        reportUsage(editor, EDITOR_ACTIVATED);
    }

    public void editorDeactivated(Editor editor) {
    }

    public void editorOpened(Editor editor) {
    }

    public void editorClosed(Editor editor) {
    }
    
    private void reportUsage(Editor editor, String action) {
        // The event id is always "editor", and the source is the action passed in, which here is
        // only ACTIVATE_EDITOR.
        DBUsageTracker tracker = new DBUsageTracker("editor", action);
        Context ctx = editor.getContext();
        if (ctx != null) {
            Node node = ctx.getNode();
            if (node instanceof ViewerNode) {
                tracker.addProperty("object-type", ((ViewerNode)node).getDBObject().getObjectType());
                try {
                    // The tab label is URL-encoded as UTF-8, so a label "My Table" is stored as
                    // "My+Table". Any exception, including one from a null label, stores the fixed
                    // fallback text instead.
                    tracker.addProperty("editor-tab", URLEncoder.encode(editor.getTabLabel(), "UTF-8"));
                }
                catch (Exception ex) {
                    // in case of encoding failure
                    tracker.addProperty("editor-tab", "BADMULTIBYTECANTENCODE");
                }
            }
            if (node != null)    
                tracker.addProperty("node-class", node.getClass().getName());
        }
        
        // The event is reported even when the editor has no context, in which case it carries no
        // properties.
        tracker.track();
    }
}
