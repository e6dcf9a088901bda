/*
 * Adds the identifier definition lookup action to an IDE context menu, but only when the menu's
 * context qualifies. menuWillShow skips a null menu or context, then asks isMenuAvailable. An item
 * is offered when the context node is a PlSqlNode, or when the view is a BasicEditorPaneContainer,
 * EquippedWithParser and DbEditor all at once. Hiding the menu and the default action do nothing.
 */
package oracle.dbtools.parser.plsql;

import oracle.dbtools.raptor.editors.DbEditor;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.plsql.EquippedWithParser;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Node;
import oracle.ide.view.View;
import oracle.javatools.editor.BasicEditorPaneContainer;

public final class IdentifierDefinitionLookupMenuListener implements ContextMenuListener {
    public IdentifierDefinitionLookupMenuListener() {
    }

    public void menuWillHide(ContextMenu menu) {
    }

    public boolean handleDefaultAction(Context context) {
        // Returning false means this listener performs no default action for any context.
        return false;
    }

    public void menuWillShow(ContextMenu menu) {
        Context context = menu == null ? null : menu.getContext();
        if (context != null) {
            if (isMenuAvailable(context)) {
                        menu.add(menu.createMenuItem(IdeAction.find(IdentifierDefinitionLookup.DEF_LOOKUP_ID)));

            }
        }
    }

    private static boolean isMenuAvailable(Context context) {
        Node node = context.getNode();
        View view = context.getView();
        boolean isavai;
        // The item is hidden only when the node is not a PlSqlNode and the view lacks at least one
        // of the three editor types, so a view implementing just two of them does not qualify.
        if (!(node instanceof PlSqlNode) && (!(view instanceof BasicEditorPaneContainer) || !(view instanceof EquippedWithParser) || !(view instanceof DbEditor))) {
            isavai = false;
        } else {
            isavai = true;
        }

        return isavai;
    }
}
