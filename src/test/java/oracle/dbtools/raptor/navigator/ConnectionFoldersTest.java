/*
 * Checks that a connection whose imported properties name a NAV_FOLDER ends up nested in those
 * folders of the Connections tree, and that later folder actions keep export in step with the
 * tree. One FoldersConnectionPropertiesUpdater, bound to the IdeConnections store, both feeds the
 * import and reads back NAV_FOLDER after each change to the tree. The path helper turns a node
 * into the slash-joined labels of its folder ancestors, read on the event thread, so placements
 * compare as plain strings.
 */
package oracle.dbtools.raptor.navigator;

import static oracle.dbtools.test.Gui.action;
import static oracle.dbtools.test.Gui.onEdt;
import static oracle.dbtools.test.Gui.perform;
import static oracle.dbtools.test.Gui.until;
import static oracle.dbtools.test.NavTrees.select;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.folders.FoldersConnectionPropertiesUpdater;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.NavTrees;
import oracle.ide.Context;
import oracle.ide.controller.IdeAction;

import oracle.dbtools.test.TestHost;

import org.junit.jupiter.api.Test;

/** Connections kept in user folders, through export and import. */
class ConnectionFoldersTest
{
  private static String path(NavigatorTreeNode node) throws Exception
  {
    return node == null ? null : onEdt(() -> {
      NavigatorTreeNode parent = (NavigatorTreeNode) node.getParent();
      String p = node.getShortLabel();
      // Climbs only while the parent's element is a DatabasesFolder, prefixing its label each
      // time: for a connection under EU under Prod this gives "navfold", then "EU/navfold", then
      // "Prod/EU/navfold", and it stops at the first ancestor that is not a folder.
      while (parent != null && parent.getElement() instanceof oracle.dbtools.raptor.navigator.folders.DatabasesFolder)
      {
        p = parent.getShortLabel() + "/" + p;
        parent = (NavigatorTreeNode) parent.getParent();
      }
      return p;
    });
  }

  /** Imported NAV_FOLDER places the connection in Prod/EU; export writes it back; Disconnect All, Remove Folder and Remove from Folder act on it. */
  @Test
  void importPlacesConnectionInFolderAndExportKeepsIt() throws Exception
  {
    NavigatorWindow window = NavTrees.navigator();
    NavigatorTree tree = window.getTree();
    FoldersConnectionPropertiesUpdater updater = new FoldersConnectionPropertiesUpdater();
    updater.setConnectionStore("IdeConnections");
    Properties imported = new Properties();
    imported.setProperty("NAV_FOLDER", "Prod/EU");
    updater.processForImport("navfold", imported, true);
    // The import consumes the value: the updater takes NAV_FOLDER out of the properties rather
    // than leaving it for the store.
    assertNull(imported.getProperty("NAV_FOLDER"));

    String name = TestHost.addConnection("navfold", "hr", "navfold");
    NavigatorTreeNode conn = NavTrees.connectionNode(tree, "navfold");
    // The connection's parent while no folders exist; the last step expects the connection back
    // under this same node.
    NavigatorTreeNode owner = onEdt(() -> (NavigatorTreeNode) conn.getParent());
    perform(IdeAction.find(51), select(window, owner));
    NavigatorTreeNode eu = NavTrees.path(tree, owner, "Prod", "EU");
    assertEquals("Prod/EU/navfold", path(NavTrees.child(tree, eu, "navfold")));

    Properties exported = new Properties();
    updater.processForExport("navfold", exported);
    assertEquals("Prod/EU", exported.getProperty("NAV_FOLDER"));

    // Disconnect All on the Prod folder closes the connections in it and its subfolders
    Connections.getInstance().getConnection(name);
    // Two levels up from the connection: EU first, then Prod.
    NavigatorTreeNode prod = onEdt(() -> (NavigatorTreeNode) NavTrees.findConnection(tree.getRoot(), "navfold").getParent().getParent());
    Context prodCtx = select(window, prod);
    IdeAction disconnectAll = action("DatabaseNavigator.Disconn_Database");
    assertTrue(Gui.enabled(disconnectAll, prodCtx));
    perform(disconnectAll, prodCtx);
    // Answers the dialog that Disconnect All shows before it closes the connections.
    Gui.press(null, "OK");
    assertFalse(Connections.getInstance().isConnectionOpen(name));

    // Remove Folder on Prod moves EU, with the connection in it, up to the top
    perform(action("DatabaseNavigator.RemoveCategory"), select(window, prod));
    Properties moved = new Properties();
    updater.processForExport("navfold", moved);
    // With Prod removed, EU sits at the top, so the stored path shrinks from Prod/EU to EU.
    assertEquals("EU", moved.getProperty("NAV_FOLDER"));

    // Remove from Folder moves it back to the top and forgets the folder
    NavigatorTreeNode inFolder = NavTrees.connectionNode(tree, "navfold");
    perform(action("DatabaseNavigator.RemoveConnFromFolder"), select(window, inFolder));
    // Polled rather than checked once, because the tree may not show the move yet when perform
    // returns.
    until("top level", () -> NavTrees.findConnection(tree.getRoot(), "navfold").getParent() == owner);
    Properties after = new Properties();
    updater.processForExport("navfold", after);
    // With no folder left, export writes no NAV_FOLDER at all, rather than an empty value.
    assertNull(after.getProperty("NAV_FOLDER"));
  }
}
