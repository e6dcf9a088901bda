/*
 * Adds the patrol entry to context menus for SQL and PL/SQL nodes and editor views. menuWillShow
 * asks isMenuAvailable about the context's node and view and, when allowed, adds an item for the
 * action with SQL_PATROLER_ID, which SqlPatrollerController handles.
 */
package oracle.dbtools.app;

import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.db.model.SqlNode;
import oracle.ide.model.Node;
import oracle.ide.view.View;
import oracle.javatools.editor.BasicEditorPane;

/**
 * The SQL Patroller Menu;
 * offers the SQL patrol action in the context menu.
 */
public class SqlPatrollerMenu implements ContextMenuListener {
  /**
   * findOrCreateCmdID gives the same id for the same name, which is how the menu item and the
   * controller's id check match.
   */
  public static int SQL_PATROLER_ID = Ide.findOrCreateCmdID("oracle.dbtools.app.SQL_PATROLER_ID");

  public boolean handleDefaultAction(Context context) {
    return true; // we handled it
  }

  public void menuWillHide(ContextMenu contextMenu) {
  }

  public void menuWillShow(ContextMenu contextMenu) {
    Context context = contextMenu == null ? null : contextMenu.getContext();
    if (context == null) {
      return;
    }
    if (!isMenuAvailable(context)) {
      return;
    }
    // contextMenu cannot be null here, since a null menu gave a null context above.
    contextMenu.add(contextMenu.createMenuItem(IdeAction.find(SQL_PATROLER_ID)));
  }

  private static boolean isMenuAvailable(Context context) {
    Node node = context.getNode();
    View view = context.getView();
    if (node instanceof PlSqlNode) {
      // Anonymous blocks are refused first, even when the view is an editor pane.
      if ("BLOCK".equals(((PlSqlNode) node).getObjectType())) {
        return false; // not offered for anonymous blocks
      }
    }
    // Refused only when the node is neither a SqlNode nor of a class whose name ends in one of the
    // listed suffixes, and the view is also not an editor pane; for example, any other node shown
    // in a BasicEditorPane is still offered, while a null node in a non-editor view is not.
    if ((node == null || !node.getClass().getName().endsWith("PlSqlNode") 
    	  && !node.getClass().getName().endsWith("PlSqlBaseNode") 
    	  && !node.getClass().getName().endsWith("TriggerNode") 
    	  && !node.getClass().getName().endsWith("WorksheetNode") 
    	  && !(node instanceof SqlNode)) 
    	  && !((Object) view instanceof BasicEditorPane)
    	) {
      return false;
    }
    return true;
  }
}
