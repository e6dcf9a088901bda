/*
 * Exercises NoSQL connections against the store. The first test connects, creates a table through
 * the New Object dialog, deletes it from the Connections tree and disconnects, then confirms
 * Properties and deletes the connection. The second shows that a drop the store refuses leaves the
 * table in place. Both tests first remove a connection of the same name left by an earlier run.
 * Actions go through run(), which returns a future so dialogs can be answered before waiting.
 * tables() reads the store through the live connection, so it works only between connect and
 * disconnect.
 */
package oracle.dbtools.raptor.conn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextArea;

import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.onsd.connection.NSConnectionInfo;
import oracle.dbtools.raptor.onsd.connection.NSConnections;
import oracle.dbtools.raptor.onsd.navigator.OnsdConnection;
import oracle.dbtools.raptor.onsd.navigator.OnsdConnections;
import oracle.dbtools.raptor.onsd.navigator.OnsdFolder;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.NavTrees;
import oracle.dbtools.test.TestHost;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;
import oracle.kv.table.TableAPI;

import org.junit.jupiter.api.Test;

/** NoSQL connections: connect, new table, drop table, disconnect, delete; on the in-memory store. */
class NoSqlTest
{
  private static Future<Boolean> run(String command, Element element)
  {
    // Resolves the command name to its numeric id and delegates to the int overload.
    return run(Ide.findCmdID(command), element);
  }

  private static Future<Boolean> run(int command, Element element)
  {
    // The action sees the element both as the context's element and as its single selected item.
    Context ctx = new Context();
    ctx.setElement(element);
    ctx.setSelection(new Element[] { element });
    IdeAction action = IdeAction.find(command);
    return Gui.async(() -> action.performAction(ctx));
  }

  private static TableAPI tables() throws Exception
  {
    // Fails with a NullPointerException once the connection is closed, because getConnection then
    // returns null, as the check after disconnect asserts.
    return NSConnections.getInstance().getConnection("nosql_a", false).getStore().getTableAPI();
  }

  @Test
  void connectsCreatesAndDropsTablesThenDisconnectsAndDeletes() throws Exception
  {
    TestHost.start();
    NSConnections conns = NSConnections.getInstance();
    if (Arrays.asList(conns.listConnections()).contains("nosql_a"))
    {
      conns.removeConnection("nosql_a");
    }
    conns.addConnection("nosql_a", new NSConnectionInfo("nosql_a", "localhost:5000", "connnosql"));
    OnsdConnection conn = OnsdConnections.getConnectionNode("nosql_a", true);

    assertTrue(run("Onsd.CONNECT", conn).get(10, TimeUnit.SECONDS));
    // Polls until the node reports an open connection before the store is used.
    Gui.until(conn::isConnectionOpen);
    tables().executeSync("DROP TABLE IF EXISTS users"); // an earlier run's

    // The Tables folder is built from the connection's URL with the TABLE type rather than taken
    // from the tree, and it is given the connection's name.
    OnsdFolder folder = new OnsdFolder(DBURLFormatHelper.getURL(conn.getURL(), "TABLE"));
    folder.setConnectionName("nosql_a");
    Future<Boolean> created = run("DatabaseNavigator.NewObject", folder);
    // The create dialog is recognised by its text area, which receives the DDL.
    Window w = Gui.window(created, Window.class, x -> Gui.find(x, JTextArea.class) != null);
    Gui.onEdt(() -> Gui.find(w, JTextArea.class).setText("CREATE TABLE users (id INTEGER, name STRING, PRIMARY KEY (id))"));
    Gui.click(w, "OK");
    assertTrue(created.get(10, TimeUnit.SECONDS));
    assertNotNull(tables().getTable("users"));

    // Delete on the table's node in the Connections window: dropped, and gone from the tree
    NavigatorWindow window = NavTrees.navigator();
    NavigatorTree tree = window.getTree();
    // Walks the tree by node labels from the root down to the users table.
    NavigatorTreeNode table = NavTrees.path(tree, tree.getRoot(), "NoSQL Connections", "nosql_a", "Tables", "users");
    assertTrue(Gui.perform(Gui.action("Onsd.DELETE_DEPLOY"), NavTrees.select(window, table)));
    assertNull(tables().getTable("users"));
    // The drop is already confirmed in the store; this polls the labels under the Tables folder
    // until users is gone.
    Gui.until("users leaves the tree", () -> !NavTrees.labels((NavigatorTreeNode) table.getParent()).contains("users"));

    assertTrue(run("Onsd.DISCONNECT", conn).get(10, TimeUnit.SECONDS));
    assertNull(conns.getConnection("nosql_a", false));

    // Properties, then OK: a wallet folder whose path has a space is kept as it was
    URL wallet = new File("/tmp/no such/wallet").toURI().toURL();
    // Only the wallet directory is set in the security info; its other fields are null.
    conns.modifyConnection("nosql_a", new NSConnectionInfo("nosql_a", "localhost:5000", "connnosql", null, new NSConnectionInfo.SecurityInfo(null, wallet, null)));
    Future<Boolean> edited = run(56, conn); // Properties
    Gui.press("Edit NoSQL Connection", "OK");
    edited.get(10, TimeUnit.SECONDS);
    // Compared as URLs with equals, so any change to the path's encoding would fail here.
    assertEquals(wallet, conns.getConnectionInfo("nosql_a").getSecurityInfo().getWalletDir());

    Future<Boolean> deleted = run(20, conn); // Delete
    // Answers the confirmation; the delete future is awaited only after that.
    Gui.press(null, "Yes");
    assertTrue(deleted.get(10, TimeUnit.SECONDS));
    assertFalse(Arrays.asList(conns.listConnections()).contains("nosql_a"));
  }

  /** Delete on a table that the store refuses to drop (it has a child table): the error shows, and the table stays. */
  @Test
  void refusedDropShowsTheErrorAndKeepsTheTable() throws Exception
  {
    TestHost.start();
    NSConnections conns = NSConnections.getInstance();
    if (Arrays.asList(conns.listConnections()).contains("nosql_b"))
    {
      conns.removeConnection("nosql_b");
    }
    conns.addConnection("nosql_b", new NSConnectionInfo("nosql_b", "localhost:5000", "connnosqlb"));
    OnsdConnection conn = OnsdConnections.getConnectionNode("nosql_b", true);
    assertTrue(run("Onsd.CONNECT", conn).get(10, TimeUnit.SECONDS));
    Gui.until(conn::isConnectionOpen);
    TableAPI store = conns.getConnection("nosql_b", false).getStore().getTableAPI();
    // IF NOT EXISTS lets a later run reuse both tables.
    store.executeSync("CREATE TABLE IF NOT EXISTS orders (id INTEGER, PRIMARY KEY (id))");
    // orders.lines is a child table of orders, which is what makes the store refuse the drop.
    store.executeSync("CREATE TABLE IF NOT EXISTS orders.lines (line INTEGER, PRIMARY KEY (line))");

    NavigatorWindow window = NavTrees.navigator();
    NavigatorTree tree = window.getTree();
    NavigatorTreeNode table = NavTrees.path(tree, tree.getRoot(), "NoSQL Connections", "nosql_b", "Tables", "orders");
    // performLater returns a future, unlike perform in the first test, so the Error dialog can be
    // answered before waiting.
    Future<Boolean> deleted = Gui.performLater(Gui.action("Onsd.DELETE_DEPLOY"), NavTrees.select(window, table));
    // Gui.press returns the dialog's message, which is checked once the action has finished.
    String message = Gui.press("Error", "OK");
    // The action's future is true even though the drop was refused.
    assertTrue(deleted.get(10, TimeUnit.SECONDS));
    assertTrue(message.contains("Cannot drop a table with child tables: orders"), message);
    assertNotNull(store.getTable("orders"));

    assertTrue(run("Onsd.DISCONNECT", conn).get(10, TimeUnit.SECONDS));
    conns.removeConnection("nosql_b");
  }
}
