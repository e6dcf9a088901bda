package oracle.dbtools.raptor.navigator;

import static oracle.dbtools.raptor.navigator.NavTrees.action;
import static oracle.dbtools.raptor.navigator.NavTrees.await;
import static oracle.dbtools.raptor.navigator.NavTrees.child;
import static oracle.dbtools.raptor.navigator.NavTrees.enabled;
import static oracle.dbtools.raptor.navigator.NavTrees.expand;
import static oracle.dbtools.raptor.navigator.NavTrees.labels;
import static oracle.dbtools.raptor.navigator.NavTrees.onEdt;
import static oracle.dbtools.raptor.navigator.NavTrees.path;
import static oracle.dbtools.raptor.navigator.NavTrees.perform;
import static oracle.dbtools.raptor.navigator.NavTrees.select;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.navigator.db.GroupedConnections;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.TestHost;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.jdeveloper.db.DatabaseConnections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Connections window: its tree of connections, schemas, folders and objects, and its commands. */
class ConnectionsNavigatorTest
{
  private static NavigatorWindow s_window;
  private static NavigatorTree s_tree;

  @BeforeAll
  static void showNavigator() throws Exception
  {
    s_window = NavTrees.navigator();
    s_tree = s_window.getTree();
  }

  private static NavigatorTreeNode connectionNode(String name) throws Exception
  {
    return NavTrees.connectionNode(s_tree, name);
  }

  private static NavigatorTreeNode findConnection(NavigatorTreeNode n, String name)
  {
    return NavTrees.findConnection(n, name);
  }

  private static void sql(String conn, String... statements) throws Exception
  {
    Connection c = Connections.getInstance().getConnection(conn);
    try (Statement s = c.createStatement())
    {
      for (String st : statements)
      {
        s.execute(st);
      }
    }
  }

  /** NAV-1: View > Connections shows the window; the toolbar toggle flips the stored setting each time. */
  @Test
  void showsWindowAndTogglesToolbar() throws Exception
  {
    perform(action("DBNav.SHOW"), Context.newIdeContext());
    assertTrue(s_window.isVisible());
    IdeAction toggle = action("DBNav.TOGGLE_TOOLBAR");
    String key = "DatabaseNavigatorWindow.Toolbar.visible";
    boolean before = Boolean.parseBoolean(Ide.getProperty(key, "true"));
    perform(toggle, Context.newIdeContext());
    assertEquals(String.valueOf(!before), Ide.getProperty(key));
    perform(toggle, Context.newIdeContext());
    assertEquals(String.valueOf(before), Ide.getProperty(key));
  }

  /** NAV-2: connections grouped by their type (Oracle first, always there), or one flat list. */
  @Test
  void groupsConnectionsByType() throws Exception
  {
    TestHost.addConnection("navgrp_hr", "hr", "navgrp");
    Properties p = new Properties();
    p.setProperty("RaptorConnectionType", "MySQL");
    p.setProperty("user", "m");
    p.setProperty("ConnName", "navgrp_m1");
    DatabaseConnections store = DatabaseConnections.getInstance();
    if (!store.listConnections().contains("navgrp_m1"))
    {
      store.addConnection("navgrp_m1", p);
    }
    NavigatorTreeNode hr = connectionNode("navgrp_hr");
    NavigatorTreeNode m1 = connectionNode("navgrp_m1");
    NavigatorTreeNode root = s_tree.getRoot();
    assertTrue(onEdt(() -> hr.getParent() != m1.getParent() && hr.getParent().getParent() == root
                           && root.getIndex(hr.getParent()) < root.getIndex(m1.getParent())));

    IdeAction group = action("DatabaseNavigator.GroupConnections");
    Context ctx = s_window.getContext(null);
    // the window's toolbar button: a click flips the check state the controller reads
    AbstractButton button = onEdt(() -> {
      for (Component c : s_window.getToolbar().getComponents())
      {
        if (c instanceof AbstractButton && ((AbstractButton) c).getAction() instanceof IdeAction
            && ((IdeAction) ((AbstractButton) c).getAction()).getCommandId() == group.getCommandId())
        {
          return (AbstractButton) c;
        }
      }
      return null;
    });
    try
    {
      assertTrue(enabled(group, ctx));
      onEdt(() -> {
        button.doClick();
        return null;
      });
      await("one flat list", () -> root.getChildCount() == 1
          && ((NavigatorTreeNode) root.getChildAt(0)).getElement() instanceof GroupedConnections);
      NavigatorTreeNode flat = expand(s_tree, onEdt(() -> (NavigatorTreeNode) root.getChildAt(0)));
      assertTrue(labels(flat).containsAll(Arrays.asList("navgrp_hr", "navgrp_m1")), labels(flat).toString());
    }
    finally
    {
      onEdt(() -> {
        button.doClick();
        return null;
      });
      await("grouped again", () -> root.getChildCount() > 1);
    }
  }

  /** NAV-3, NAV-6, NAV-7: Connect opens the session and shows the user's type folders (Other Users last), objects, columns. */
  @Test
  void connectShowsSchemaFoldersAndObjects() throws Exception
  {
    String name = TestHost.addConnection("navconn", "hr", "navconn");
    NavTrees.setup("navconn", "hr", "create table emp (id number, ename varchar2(20))", "create table dept (id number)",
        "create view v1 as select * from dept");
    NavigatorTreeNode conn = connectionNode("navconn");
    Context ctx = select(s_window, conn);
    IdeAction connect = action("DatabaseNavigator.CONNECT");
    assertTrue(enabled(connect, ctx));
    perform(connect, ctx);
    await("folders", () -> conn.getChildCount() > 1);
    List<String> folders = labels(expand(s_tree, conn));
    assertTrue(folders.containsAll(Arrays.asList("Tables", "Views")), folders.toString());
    assertEquals("Other Users", folders.get(folders.size() - 1));
    assertTrue(((DatabaseConnection) conn.getElement()).isConnectionOpen());

    NavigatorTreeNode tables = child(s_tree, conn, "Tables");
    assertEquals(Arrays.asList("DEPT", "EMP"), labels(expand(s_tree, tables)));
    assertEquals(Arrays.asList("ID", "ENAME"), labels(expand(s_tree, child(s_tree, tables, "EMP"))));
    assertEquals(Arrays.asList("V1"), labels(expand(s_tree, child(s_tree, conn, "Views"))));
  }

  /** NAV-4: Disconnect closes the session; the action is then off, Connect on. */
  @Test
  void disconnectClosesSession() throws Exception
  {
    String name = TestHost.addConnection("navdisc", "hr", "navdisc");
    Connections.getInstance().getConnection(name);
    NavigatorTreeNode conn = connectionNode("navdisc");
    DatabaseConnection dc = (DatabaseConnection) conn.getElement();
    await("open node", () -> dc.isConnectionOpen());
    Context ctx = select(s_window, conn);
    IdeAction disconnect = action("DatabaseNavigator.DISCONNECT");
    assertTrue(enabled(disconnect, ctx));
    // a session still locked by its start-up work refuses the disconnect; the user asks again
    for (int i = 0; i < 5 && dc.isConnectionOpen(); i++)
    {
      perform(disconnect, ctx);
      Thread.sleep(1000);
    }
    await("closed", () -> !Connections.getInstance().isConnectionOpen(name) && !dc.isConnectionOpen());
    assertFalse(enabled(disconnect, select(s_window, conn)));
    assertTrue(enabled(action("DatabaseNavigator.CONNECT"), select(s_window, conn)));
  }

  /** NAV-5: Delete asks, and on Yes the connection leaves the store and the tree. */
  @Test
  void deleteRemovesConnectionAfterConfirm() throws Exception
  {
    TestHost.addConnection("navdel", "hr", "navdel");
    NavigatorTreeNode conn = connectionNode("navdel");
    Context ctx = select(s_window, conn);
    IdeAction delete = IdeAction.find(20);
    assertTrue(enabled(delete, ctx));
    SwingUtilities.invokeLater(() -> delete.performAction(ctx));
    NavTrees.answer("Yes");
    await("deleted", () -> !DatabaseConnections.getInstance().listConnections().contains("navdel"));
    await("node gone", () -> findConnection(s_tree.getRoot(), "navdel") == null);
  }

  /** NAV-9: Copy puts the selected names on the clipboard; Refresh re-lists a folder; Collapse All closes all. */
  @Test
  void copyRefreshAndCollapseAll() throws Exception
  {
    String name = TestHost.addConnection("navref", "hr", "navref");
    sql(name, "create table a1 (id number)");
    NavigatorTreeNode conn = connectionNode("navref");
    NavigatorTreeNode tables = path(s_tree, conn, "Tables");
    assertEquals(Arrays.asList("A1"), labels(expand(s_tree, tables)));

    sql(name, "create table b1 (id number)", "create table c1 (id number)");
    Context ctx = select(s_window, tables);
    assertTrue(enabled(IdeAction.find(51), ctx));
    perform(IdeAction.find(51), ctx);
    await("refreshed", () -> labels(tables).equals(Arrays.asList("A1", "B1", "C1")));

    NavigatorTreeNode a1 = child(s_tree, tables, "A1");
    NavigatorTreeNode b1 = child(s_tree, tables, "B1");
    NavigatorTreeNode c1 = child(s_tree, tables, "C1");
    Context three = select(s_window, a1, b1, c1);
    assertTrue(enabled(IdeAction.find(18), three));
    perform(IdeAction.find(18), three);
    assertEquals("A1, B1, C1", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

    perform(action("Navigator.COLLAPSE_ALL_NODES"), select(s_window, a1));
    assertFalse(onEdt(() -> s_tree.getTree().isExpanded(new TreePath(conn.getPath()))));
    assertTrue(onEdt(() -> s_tree.getTree().isExpanded(new TreePath(s_tree.getRoot().getPath()))));
  }

  /** NAV-18: a connection's tooltip shows user@//host:port/service, and the connected line once open. */
  @Test
  void connectionTooltip() throws Exception
  {
    String name = TestHost.addConnection("navtip", "scott", "navtip");
    NavigatorTreeNode conn = connectionNode("navtip");
    assertEquals("<html>navtip<br/>scott@//localhost:1521/navtip</html>", onEdt(conn::getToolTipText));
    Connections.getInstance().getConnection(name);
    await("connected tooltip", () -> conn.getToolTipText().endsWith("<b>Connection filter connected.</b></html>"));

    Properties p = new Properties();
    p.setProperty("user", "u");
    p.setProperty("customUrl", "jdbc:x:@h:1/s");
    assertEquals("<html>C<br/>u@h:1/s</html>", DatabaseConnection.formatTooltip(p, "C"));
    p.setProperty("hostname", "db1");
    p.setProperty("serviceName", "XE");
    p.setProperty("sid", "ORCL");
    assertEquals("<html>C<br/>u@//db1:1521/ORCL</html>", DatabaseConnection.formatTooltip(p, "C"));
  }

  /** NAV-23: View > Test Navigator shows TestRoot with two stores of three sample connections. */
  @Test
  void showsSampleNavigator() throws Exception
  {
    perform(action("TestNav.SHOW"), Context.newIdeContext());
    NavigatorWindow test = oracle.dbtools.raptor.navigator.sample.TestNavigatorManager.getInstance().getNavigatorWindow();
    assertTrue(test.isVisible());
    NavigatorTreeNode root = test.getTree().getRoot();
    assertEquals("TestRoot", root.getShortLabel());
    assertEquals(Arrays.asList("Store Alpha", "Store Bravo"), labels(expand(test.getTree(), root)));
    assertEquals(Arrays.asList("ConnectionA", "ConnectionB", "ConnectionC"),
                 labels(expand(test.getTree(), child(test.getTree(), root, "Store Bravo"))));
  }
}
