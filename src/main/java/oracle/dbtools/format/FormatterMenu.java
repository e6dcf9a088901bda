/*
 * Adds the Format and Embed/Expose actions to a context menu when the context holds SQL-related
 * content. The two command ids are registered once in static fields and are read by
 * FormatterController to tell the actions apart.
 */
package oracle.dbtools.format;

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

public class FormatterMenu implements ContextMenuListener {
    /**
     * The id is looked up or created by this fixed name.
     */
    public static int FORMAT_ID = Ide.findOrCreateCmdID("oracle.dbtools.format.FormatterMenu.FORMAT_ID");
    public static int FORMAT_POPUP_ID = Ide.findOrCreateCmdID("oracle.dbtools.format.FormatterMenu.FORMAT_POPUP_ID");

    public FormatterMenu() {
    }

    public boolean handleDefaultAction(Context context) {
        return true;
    }

    public void menuWillHide(ContextMenu contextMenu) {
    }

    public void menuWillShow(ContextMenu contextMenu) {
      // A null menu or a menu without a context adds nothing.
      Context context = contextMenu == null ? null : contextMenu.getContext() ;
      if (context == null) return  ;
        if (!isMenuAvailable(context)) return;
        // Format is always added before the embed/expose item.
        contextMenu.add(contextMenu.createMenuItem(IdeAction.find(FORMAT_ID)));
        contextMenu.add(contextMenu.createMenuItem(IdeAction.find(FORMAT_POPUP_ID)));
    }

  /**
   * PL/SQL BLOCK nodes are excluded first. Otherwise the menu is offered for nodes whose class
   * name ends in one of four suffixes, for SqlNode instances, or when the view is a
   * BasicEditorPane.
   */
  private static boolean isMenuAvailable(Context context) {
    Node node = context.getNode() ;
    View view = context.getView() ;
    if (node instanceof  PlSqlNode && "BLOCK".equals(((PlSqlNode)node).getObjectType())) return false ;
    // extra care taken to remove blocks menu option
    if ( node != null && (node.getClass().getName().endsWith("PlSqlNode")
        || node.getClass().getName().endsWith("PlSqlBaseNode")
        || node.getClass().getName().endsWith("TriggerNode")
        || node.getClass().getName().endsWith("WorksheetNode")
        || node instanceof SqlNode)
            || (Object) view instanceof BasicEditorPane) return  true ;
    return  false ;
  }

}
