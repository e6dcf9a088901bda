/*
 * Checks that object-action post-processing keeps the navigator tree in step without a manual
 * refresh. The test creates tables A1 and B1, expands the Tables folder, then drops B1 and creates
 * C1 straight in the database, so the tree learns of the change only through the callbacks. A
 * remove-from-parent callback on B1 takes away just that node and leaves the folder selected. A
 * reload-parent callback on A1 then re-lists the folder, and only at that point does C1 appear.
 */
package oracle.dbtools.raptor.navigator;

import static oracle.dbtools.test.Gui.until;
import static oracle.dbtools.test.NavTrees.child;
import static oracle.dbtools.test.NavTrees.expand;
import static oracle.dbtools.test.NavTrees.labels;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.NavTrees;
import oracle.dbtools.test.TestHost;

import org.junit.jupiter.api.Test;

/** After an object action the navigator follows without a manual refresh (node removed, folder re-listed). */
class TreeSyncTest
{
  @Test
  void objectActionsUpdateTheTree() throws Exception
  {
    NavigatorWindow window = NavTrees.navigator();
    NavigatorTree tree = window.getTree();
    String name = TestHost.addConnection("navsync", "hr", "navsync");
    // Dropping C1 first keeps a table left over from an earlier run out of the first listing,
    // which must be exactly A1 and B1.
    Db.setup("navsync", "hr", "drop table if exists c1", "create table a1 (id number)", "create table b1 (id number)");
    Connections.getInstance().getConnection(name);
    NavigatorTreeNode tables = NavTrees.path(tree, NavTrees.connectionNode(tree, "navsync"), "Tables");
    assertEquals(Arrays.asList("A1", "B1"), labels(expand(tree, tables)));

    // a drop action (removeFromParent) took B1 away; the selected folder stays selected
    NavTrees.select(window, tables);
    Db.setup("navsync", "hr", "drop table b1", "create table c1 (id number)");
    ObjectAction drop = new ObjectAction();
    drop.setRemoveFromParent(true);
    // The callback is run directly on the calling thread, with a DBObject built from B1's tree
    // element.
    ObjectActionController.getPostProcessCallback(drop, new DBObject(child(tree, tables, "B1").getElement())).run();
    until("B1 removed", () -> labels(tables).equals(Arrays.asList("A1")));
    // Waits for pending GUI work, then reads the selection on the event dispatch thread as Swing
    // requires.
    Gui.settle();
    assertEquals(tables, Gui.onEdt(() -> tree.getTree().getSelectionPath().getLastPathComponent()));

    // an action that reloads the parent re-lists the folder: C1 shows up
    ObjectAction create = new ObjectAction();
    create.setReloadParent(true);
    ObjectActionController.getPostProcessCallback(create, new DBObject(child(tree, tables, "A1").getElement())).run();
    // C1 already existed when B1 was removed, so its appearance only now shows that removing a
    // node does not re-list the folder.
    until("C1 listed", () -> labels(tables).equals(Arrays.asList("A1", "C1")));
  }
}
