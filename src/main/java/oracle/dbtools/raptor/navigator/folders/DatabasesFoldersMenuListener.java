/*
 * Adds the folder commands to the navigator context menu according to what is selected. One or
 * more connection nodes get categorize and remove-from-folder, and a single folder gets
 * categorize, disconnect, rename and remove. A single connection-folder owner gets disconnect
 * only. isValidSelectionOfType decides which case applies, checked in that order, and
 * DatabasesFoldersController handles the chosen commands.
 */
package oracle.dbtools.raptor.navigator.folders;

import javax.swing.JMenuItem;

import oracle.dbtools.raptor.navigator.core.NavigatorContext;
import oracle.dbtools.raptor.navigator.db.ConnectionFolderOwner;
import oracle.dbtools.raptor.navigator.db.IConnectionNode;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.MenuConstants;
import oracle.ide.model.Element;

public class DatabasesFoldersMenuListener implements ContextMenuListener
{
  /**
   * Declines the default action, leaving it to other listeners.
   */
  public boolean handleDefaultAction(Context context)
  {
    return false;
  }

  public void menuWillHide(ContextMenu menu)
  {
  }

  public void menuWillShow(ContextMenu menu)
  {
    Context context = menu.getContext();
    Element[] selection = context.getSelection();
    // Any number of selected nodes qualify here, as long as each one is a connection node.
    if (isValidSelectionOfType(selection, IConnectionNode.class, true))
    {
      NavigatorTreeNode selected = NavigatorContext.getFirstNavigatorTreeNodeFromContext(context);
      NavigatorContext.getNavigatorTreeFromContext(context);
      NavigatorTreeNode parent = (NavigatorTreeNode)selected.getParent();
      ConnectionFolderOwnerTreeNode connFolder = (ConnectionFolderOwnerTreeNode)selected.findAncestorTreeNode(ConnectionFolderOwner.class, true);
      // Only the first selected node's parent is checked, and remove-from-folder is disabled
      // unless that parent's element is a folder.
      boolean inFolder = parent.getElement() instanceof DatabasesFolder;
      menu.add(menu.createMenuItem(IdeAction.find(DatabasesFoldersController.CONNECTION_CATEGORY_ID)), MenuConstants.SECTION_ADDITIONAL_CTXT_MENU);

      JMenuItem item = menu.createMenuItem(IdeAction.find(DatabasesFoldersController.REMOVE_FROM_FOLDER_ID));
      item.setEnabled(inFolder);
      menu.add(item, MenuConstants.SECTION_ADDITIONAL_CTXT_MENU);
    }
    else if (isValidSelectionOfType(selection, DatabasesFolder.class, false))
    {
      menu.add(menu.createMenuItem(IdeAction.find(DatabasesFoldersController.CONNECTION_CATEGORY_ID)), MenuConstants.SECTION_ADDITIONAL_CTXT_MENU);
      menu.add(menu.createMenuItem(IdeAction.find(DatabasesFoldersController.DISCONNECT_CONNECTION_FROM_FOLDER_ID)), MenuConstants.SECTION_ADDITIONAL_CTXT_MENU);
      menu.add(menu.createMenuItem(IdeAction.find(DatabasesFoldersController.RENAME_CONNECTION_CATEGORY_ID)), MenuConstants.SECTION_ADDITIONAL_CTXT_MENU);
      menu.add(menu.createMenuItem(IdeAction.find(DatabasesFoldersController.REMOVE_CONNECTION_CATEGORY_ID)), MenuConstants.SECTION_ADDITIONAL_CTXT_MENU);
    }
    else if (isValidSelectionOfType(selection, ConnectionFolderOwner.class, false))
    {
      menu.add(menu.createMenuItem(IdeAction.find(DatabasesFoldersController.DISCONNECT_CONNECTION_FROM_FOLDER_ID)), MenuConstants.SECTION_ADDITIONAL_CTXT_MENU);
    }
  }

  /**
   * Returns false for a null or empty selection, or when isMulti is false and the count is not
   * exactly one. Otherwise every element's class must be assignable to type, so two connection
   * nodes pass with isMulti true but fail with isMulti false.
   */
  private static boolean isValidSelectionOfType(Element[] selection, Class<? extends Element> type, boolean isMulti)
  {
    if ((selection == null) || (selection.length <= 0) || ((!isMulti) && (selection.length != 1)))
    {
      return false;
    }
    for (Element item : selection)
    {
      if (!type.isAssignableFrom(item.getClass()))
      {
        return false;
      }
    }
    return true;
  }
}
