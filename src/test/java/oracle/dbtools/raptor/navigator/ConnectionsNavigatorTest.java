package oracle.dbtools.raptor.navigator;

import static oracle.dbtools.test.Gui.action;
import static oracle.dbtools.test.Gui.enabled;
import static oracle.dbtools.test.Gui.onEdt;
import static oracle.dbtools.test.Gui.perform;
import static oracle.dbtools.test.Gui.until;
import static oracle.dbtools.test.NavTrees.child;
import static oracle.dbtools.test.NavTrees.expand;
import static oracle.dbtools.test.NavTrees.labels;
import static oracle.dbtools.test.NavTrees.path;
import static oracle.dbtools.test.NavTrees.select;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import oracle.dbtools.raptor.navigator.db.DBNavigatorManager;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.DBDevExtensionResource;
import oracle.dbtools.raptor.ConnectionArb;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.navigator.db.GroupedConnections;
import oracle.dbtools.raptor.navigator.impl.ChildObjectElement;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.navigator.plsql.PlSqlCompilerPage;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.onsd.connection.NSConnections;
import oracle.dbtools.raptor.onsd.oviewer.BasicOnsdEditor;
import oracle.dbtools.raptor.oviewer.base.NavSelectionListener;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.Connections.ConnectionKey;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.NavTrees;
import oracle.dbtools.test.TestHost;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.EditorManager;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.net.URLFileSystem;
import oracle.jdeveloper.db.DatabaseConnections;
import oracle.kv.KVStoreConfig;
import oracle.kv.KVStoreFactory;
import oracle.kv.table.TableAPI;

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

  private static void sql(String conn, String... statements) throws Exception
  {
    Connection c = Connections.getInstance().getConnection(conn);
    try (Statement s = c.createStatement())
    {
      for (String st : statements)
      {
        Db.execute(s, st);
      }
    }
  }

  /** View > Connections shows the window; the toolbar toggle flips the stored setting each time. */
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

  /** Connections grouped by their type (Oracle first, always there), or one flat list. */
  @Test
  void groupsConnectionsByType() throws Exception
  {
    Properties p = new Properties();
    p.setProperty("RaptorConnectionType", "MySQL");
    p.setProperty("user", "m");
    p.setProperty("ConnName", "navgrp_m1");
    DatabaseConnections store = DatabaseConnections.getInstance();
    // added through the API while code on other threads closes them (a close drops the properties kept of a connection,
    // as a store update does): the navigator still reads each one's type
    List<Thread> closers = new ArrayList<Thread>();
    for (String name : new String[] { "navgrp_hr", "navgrp_m1" })
    {
      String q = ConnectionKey.createConnectionKey(store.getStoreName(), name).getQualifiedName();
      closers.add(new Thread(() -> {
        while (!Thread.currentThread().isInterrupted())
        {
          Connections.getInstance().closeConnection(q);
        }
      }));
      closers.get(closers.size() - 1).start();
    }
    try
    {
      TestHost.addConnection("navgrp_hr", "hr", "navgrp");
      if (!store.listConnections().contains("navgrp_m1"))
      {
        store.addConnection("navgrp_m1", p);
      }
      Gui.settle();
    }
    finally
    {
      closers.forEach(Thread::interrupt);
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
      until("one flat list", () -> root.getChildCount() == 1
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
      until("grouped again", () -> root.getChildCount() > 1);
    }
  }

  /**
   * Connect opens the session and shows the user's type folders (Other Users last), objects, columns;
   * also when the node's loading ends on a busy event thread.
   */
  @Test
  void connectShowsSchemaFoldersAndObjects() throws Exception
  {
    String name = TestHost.addConnection("navconn", "hr", "navconn");
    Db.setup("navconn", "hr", "create table emp (id number, ename varchar2(20))", "create table dept (id number)",
        "create view v1 as select * from dept");
    NavigatorTreeNode conn = connectionNode("navconn");
    // the end of the loading holds the event thread half a second once it has taken out the placeholder, and an expansion
    // of the node from another thread comes in just then
    CompletableFuture<Void> removing = new CompletableFuture<Void>();
    TreeWillExpandListener expanding = new TreeWillExpandListener()
    {
      public void treeWillExpand(TreeExpansionEvent e)
      {
        if (e.getPath().getLastPathComponent() == conn && !SwingUtilities.isEventDispatchThread())
        {
          removing.completeOnTimeout(null, 10, TimeUnit.SECONDS).join();
        }
      }

      public void treeWillCollapse(TreeExpansionEvent e)
      {
      }
    };
    TreeModelListener removed = new TreeModelListener()
    {
      public void treeNodesRemoved(TreeModelEvent e)
      {
        if (e.getTreePath().getLastPathComponent() == conn && removing.complete(null))
        {
          CompletableFuture.runAsync(() -> { }, CompletableFuture.delayedExecutor(500, TimeUnit.MILLISECONDS)).join();
        }
      }

      public void treeNodesChanged(TreeModelEvent e)
      {
      }

      public void treeNodesInserted(TreeModelEvent e)
      {
      }

      public void treeStructureChanged(TreeModelEvent e)
      {
      }
    };
    s_tree.getTree().addTreeWillExpandListener(expanding);
    s_tree.getTree().getModel().addTreeModelListener(removed);
    Context ctx = select(s_window, conn);
    IdeAction connect = action("DatabaseNavigator.CONNECT");
    assertTrue(enabled(connect, ctx));
    perform(connect, ctx);
    until("folders", () -> conn.getChildCount() > 1);
    s_tree.getTree().removeTreeWillExpandListener(expanding);
    s_tree.getTree().getModel().removeTreeModelListener(removed);
    List<String> folders = labels(expand(s_tree, conn));
    assertTrue(folders.containsAll(Arrays.asList("Tables", "Views")), folders.toString());
    assertEquals("Other Users", folders.get(folders.size() - 1));
    assertTrue(((DatabaseConnection) conn.getElement()).isConnectionOpen());

    NavigatorTreeNode tables = child(s_tree, conn, "Tables");
    assertEquals(Arrays.asList("DEPT", "EMP"), labels(expand(s_tree, tables)));
    assertEquals(Arrays.asList("ID", "ENAME"), labels(expand(s_tree, child(s_tree, tables, "EMP"))));
    assertEquals(Arrays.asList("V1"), labels(expand(s_tree, child(s_tree, conn, "Views"))));
  }

  /** The editor that Edit... opens on the node. */
  private static CodeEditor editorOf(NavigatorTreeNode node) throws Exception
  {
    Context ctx = select(s_window, node);
    assertTrue(enabled(action("DatabaseNavigator.EditObject"), ctx));
    perform(action("DatabaseNavigator.EditObject"), ctx);
    java.net.URL url = ((oracle.ide.model.Node) node.getElement()).getURL();
    java.util.function.Predicate<oracle.ide.editor.Editor> showing = e -> e instanceof CodeEditor
      && url.equals(e.getContext().getNode().getURL());
    until("editor", () -> EditorManager.getEditorManager().getAllEditors().stream().anyMatch(showing));
    return (CodeEditor) EditorManager.getEditorManager().getAllEditors().stream().filter(showing).findFirst().get();
  }

  /** Sets the editor's text and runs the command (Compile, Compile for Debug) on it; the unit's status and optimize level then. */
  private static String compile(CodeEditor editor, String command, String text, String conn) throws Exception
  {
    onEdt(() -> {
      editor.getFocusedEditorPane().setText(text);
      Context c = new Context(editor.getContext());
      c.setView(editor);
      return action(command).performAction(c);
    });
    DBUtil db = DBUtil.getInstance(Connections.getInstance().getConnection(conn));
    until("compiled", () -> db.executeReturnList("select text from user_source where name = 'P1' order by line", null).stream()
      .map(row -> String.valueOf(row.get("TEXT"))).collect(java.util.stream.Collectors.joining())
      .equals(text.substring("create or replace ".length())));
    return db.executeReturnOneCol("select status || ' ' || plsql_optimize_level from user_objects, all_plsql_object_settings "
                                  + "where object_name = 'P1' and name = 'P1' and type = 'PROCEDURE'");
  }

  /** The rows of the compiler log: each source, then its messages. */
  private static List<String> compilerLog() throws Exception
  {
    return onEdt(() -> {
      JTree log = (JTree) ((javax.swing.JScrollPane) ((oracle.ide.view.View) PlSqlCompilerPage.getErrorLog()).getGUI()).getViewport().getView();
      List<String> rows = new ArrayList<String>();
      for (int i = 0; i < log.getRowCount(); i++)
      {
        log.expandRow(i);
        rows.add(String.valueOf(log.getPathForRow(i).getLastPathComponent()));
      }
      return rows;
    });
  }

  /**
   * PL/SQL units in the tree: a procedure with its arguments, a package and its body with their members; the procedure's
   * source is what its editor reads, and its changed body, compiled in the editor that Edit... opens (Compile for Debug
   * at optimize level 1), is its new source; a body that does not end is INVALID and its error is in the compiler log,
   * which shows, also when the navigator's Compile compiles it.
   */
  @Test
  void plsqlUnitsShowTheirSourceAndCompile() throws Exception
  {
    String name = TestHost.addConnection("navplsql", "hr", "navplsql");
    String body = "create or replace package body pk as\n  procedure a(x number) is\n  begin\n    null;\n  end;\n"
                  + "  function b return number is\n  begin\n    return 1;\n  end;\n  procedure c is\n  begin\n    null;\n  end;\nend;";
    // an editor left by an earlier run
    onEdt(() -> {
      EditorManager.getEditorManager().getAllEditors().forEach(e -> EditorManager.getEditorManager().closeEditor(e));
      return null;
    });
    Db.setup("navplsql", "hr", "create or replace procedure p1(a number, b out varchar2) is\nbegin\n  b := 'x';\nend;",
      "create or replace package pk as\n  procedure a(x number);\n  function b return number;\nend;", body);
    NavigatorTreeNode conn = connectionNode("navplsql");
    NavigatorTreeNode p1 = path(s_tree, conn, "Procedures", "P1");
    // the node's edits left by an earlier run
    onEdt(() -> {
      ((oracle.ide.model.Node) p1.getElement()).close();
      return null;
    });
    assertEquals(Arrays.asList("A", "B"), labels(expand(s_tree, p1)));
    NavigatorTreeNode pk = path(s_tree, conn, "Packages", "PK");
    assertEquals(Arrays.asList("PK Body", "a", "b"), labels(expand(s_tree, pk)));
    // the body lists its members, the private one (not in the spec) marked; Enter on one opens the body at its name
    NavigatorTreeNode c = child(s_tree, child(s_tree, pk, "PK Body"), "c");
    assertEquals(Arrays.asList("a", "b", "c"), labels((NavigatorTreeNode) c.getParent()));
    assertEquals(Boolean.TRUE, ((ChildObjectElement) c.getElement()).getProperty("MEMBER_PRIVATE_VISIBILITY_KEY"));
    select(s_window, c);
    try
    {
      JTree tree = s_tree.getTree();
      // View > Connections brings the navigator to the front (an earlier log page may stand over it)
      NavTrees.navigator();
      onEdt(() -> {
        // the program shows its main window (the host test start does not): a key reaches only a showing tree
        Ide.getMainWindow().setVisible(true);
        tree.dispatchEvent(new KeyEvent(tree, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
        return null;
      });
      until("the body's editor at c", () -> EditorManager.getEditorManager().getCurrentEditor() instanceof CodeEditor
        && body.equals(((CodeEditor) EditorManager.getEditorManager().getCurrentEditor()).getFocusedEditorPane().getText())
        && body.indexOf("c is") == ((CodeEditor) EditorManager.getEditorManager().getCurrentEditor()).getFocusedEditorPane().getCaretPosition());
    }
    finally
    {
      // hidden again: other tests look for their dialogs among the showing windows
      onEdt(() -> {
        Ide.getMainWindow().setVisible(false);
        return null;
      });
    }

    // the text that the editor of the node reads
    try (java.io.Reader source = URLFileSystem.createReader(((oracle.ide.model.Node) p1.getElement()).getURL(), "UTF-8"))
    {
      java.io.StringWriter text = new java.io.StringWriter();
      source.transferTo(text);
      assertEquals("create or replace procedure p1(a number, b out varchar2) is\nbegin\n  b := 'x';\nend;", text.toString());
    }
    CodeEditor editor = editorOf(p1);
    String changed = "create or replace procedure p1(a number, b out varchar2) is\nbegin\n  b := 'y' || a;\nend;";
    assertEquals("VALID 1", compile(editor, "PlSqlController.CompileDebug", changed, name));
    assertEquals("VALID 2", compile(editor, "PlSqlController.Compile", changed.replace("'y'", "'z'"), name));
    onEdt(() -> {
      Ide.getMainWindow().closeView((oracle.ide.view.View) PlSqlCompilerPage.getErrorLog());
      return null;
    });
    assertEquals("INVALID 2", compile(editor, "PlSqlController.Compile", changed.substring(0, changed.length() - 5), name));
    Predicate<String> error = row -> row.startsWith("Error(3,") && row.contains("PLS-00103");
    until("the error in the compiler log", () -> compilerLog().stream().anyMatch(error));
    // the log shows, its source row named as the unit's URL displays
    until("the compiler log shown", () -> Ide.getMainWindow().getVisibleViews().contains(PlSqlCompilerPage.getErrorLog()));
    assertEquals("Procedure HR.P1@navplsql", compilerLog().get(0));
    onEdt(() -> {
      PlSqlCompilerPage.getErrorLog().clearAll();
      return null;
    });
    perform(action("PlSqlController.Compile"), select(s_window, p1));
    until("the error of the navigator's Compile", () -> compilerLog().stream().anyMatch(error));
  }

  /**
   * Run... on a procedure: a value typed in an argument's Value cell is what the run block assigns it; a value
   * that is no number is refused with a message, and the cell goes back to the last good value; a BOOLEAN's cell is not edited.
   */
  @Test
  void runDialogPutsTypedValueInBlock() throws Exception
  {
    TestHost.addConnection("navrun", "hr", "navrun");
    Db.setup("navrun", "hr", "create or replace procedure raise_sal(p_id in number, p_msg out varchar2, p_ok in boolean) is\nbegin\n  p_msg := 'x' || p_id;\nend;");
    perform(action("PlSqlController.Run"), select(s_window, path(s_tree, connectionNode("navrun"), "Procedures", "RAISE_SAL")));
    JDialog d = Gui.dialog(JDialog.class, "Run PL/SQL");
    try
    {
      JTextComponent block = onEdt(() -> Gui.find(d, JTextComponent.class, t -> t.getText().startsWith("DECLARE")));
      String generated = onEdt(() -> block.getText());
      assertTrue(generated.contains("P_ID := NULL;"), generated);
      JTable params = onEdt(() -> Gui.find(d, JTable.class));
      typeValue(params, "7");
      String edited = onEdt(() -> block.getText());
      assertTrue(edited.contains("P_ID := 7;"), edited);
      Gui.async(() -> typeValue(params, "abc"));
      assertEquals("Enter a number.", Gui.press("Invalid Value", "OK"));
      until("the last good value", () -> "7".equals(params.getValueAt(0, 3)));
      assertTrue(onEdt(() -> block.getText()).contains("P_ID := 7;"));
      // a BOOLEAN argument takes no typed value
      assertFalse(onEdt(() -> params.editCellAt(2, 3)));
    }
    finally
    {
      onEdt(() -> {
        SwingUtilities.invokeLater(Gui.find(d, JButton.class, b -> "Cancel".equals(b.getText()))::doClick);
        return null;
      });
    }
  }

  /**
   * Run... on a package: a value typed over an argument's source default is still the one the block assigns
   * after another target was picked and this one again; a date with more after it is refused with a message.
   */
  @Test
  void runDialogKeepsTypedValueAcrossTargets() throws Exception
  {
    TestHost.addConnection("navrunpkg", "hr", "navrunpkg");
    Db.setup("navrunpkg", "hr",
        "create or replace package pk1 is\n  procedure a1(p_name in varchar2 := 'X');\n  procedure b1(p_d in date);\nend;",
        "create or replace package body pk1 is\n  procedure a1(p_name in varchar2 := 'X') is\n  begin\n    null;\n  end;\n"
            + "  procedure b1(p_d in date) is\n  begin\n    null;\n  end;\nend;");
    perform(action("PlSqlController.Run"), select(s_window, path(s_tree, connectionNode("navrunpkg"), "Packages", "PK1")));
    JDialog d = Gui.dialog(JDialog.class, "Run PL/SQL");
    try
    {
      JList<?> targets = onEdt(() -> Gui.find(d, JList.class));
      Callable<String> block = () -> onEdt(() -> Gui.find(d, JTextComponent.class, t -> t.getText().startsWith("DECLARE")).getText());
      assertTrue(block.call().contains("P_NAME := 'X';"), block.call());
      JTable params = onEdt(() -> Gui.find(d, JTable.class));
      typeValue(params, "Smith");
      assertTrue(block.call().contains("P_NAME := 'Smith';"), block.call());
      onEdt(() -> targets.setSelectedIndex(1));
      until("the second target's block", () -> block.call().contains("P_D := NULL;"));
      Gui.async(() -> typeValue(params, "2011-02-28 10:30"));
      assertEquals("Enter the date as YYYY-MM-DD.", Gui.press("Invalid Value", "OK"));
      onEdt(() -> targets.setSelectedIndex(0));
      until("the first target's block", () -> block.call().contains("P_NAME :="));
      assertTrue(block.call().contains("P_NAME := 'Smith';"), block.call());
      assertEquals("Smith", onEdt(() -> params.getValueAt(0, 3)));
    }
    finally
    {
      onEdt(() -> {
        SwingUtilities.invokeLater(Gui.find(d, JButton.class, b -> "Cancel".equals(b.getText()))::doClick);
        return null;
      });
    }
  }

  /** Types the text in the first argument's Value cell and ends the edit, as Enter does. */
  private static boolean typeValue(JTable params, String text) throws Exception
  {
    return onEdt(() -> {
      params.editCellAt(0, 3);
      ((JTextComponent) params.getEditorComponent()).setText(text);
      return params.getCellEditor().stopCellEditing();
    });
  }

  /**
   * A PL/SQL unit's text is read once, when its node opens: found by its URL (as Run and Go to Declaration find a
   * package spec), its node reads its source; and Edit..., again and again while another thread opens the node too (as
   * the navigator's Compile does), shows it.
   */
  @Test
  void plsqlEditorAlwaysShowsItsSource() throws Exception
  {
    String source = "create or replace function f1(a number) return number is\nbegin\n  return a + 1;\nend;";
    TestHost.addConnection("navsource", "hr", "navsource");
    Db.setup("navsource", "hr", source);
    NavigatorTreeNode f1 = path(s_tree, connectionNode("navsource"), "Functions", "F1");
    PlSqlNode node = (PlSqlNode) f1.getElement();
    for (int i = 0; i < 20; i++)
    {
      onEdt(() -> {
        EditorManager.getEditorManager().getAllEditors().forEach(e -> EditorManager.getEditorManager().closeEditor(e));
        node.close();
        return null;
      });
      if (i == 0)
      {
        assertEquals(source, PlSqlNode.find(node.getURL()).getSource());
        continue;
      }
      Thread opener = new Thread(node::ensureOpen);
      opener.start();
      CodeEditor editor = editorOf(f1);
      opener.join();
      assertEquals(source, onEdt(() -> editor.getFocusedEditorPane().getText()));
    }
  }

  /**
   * A drill from a grid opens a unit at the line it names, at the start of that line; a double click on another unit
   * afterwards opens that one at its top, not at the drill's line.
   */
  @Test
  void drillOpensAtItsLineAndALaterOpenAtTheTop() throws Exception
  {
    String f1 = "create or replace function f1(a number) return number is\nbegin\n  return a + 1;\nend;";
    TestHost.addConnection("navdrill", "hr", "navdrill");
    Db.setup("navdrill", "hr", f1, "create or replace function f2(a number) return number is\nbegin\n  return a + 2;\nend;");
    NavigatorTreeNode functions = path(s_tree, connectionNode("navdrill"), "Functions");
    NavigatorTreeNode n1 = child(s_tree, functions, "F1");
    NavigatorTreeNode n2 = child(s_tree, functions, "F2");
    onEdt(() -> NavSelectionListener.getInstance().performDrill(n1.getElement(), "3"));
    assertEquals(f1.indexOf("  return"), (int) until("F1's editor", () -> caretIn(n1)));
    NavTrees.open(s_tree, n2);
    assertEquals(0, (int) until("F2's editor", () -> caretIn(n2)));
  }

  /** The caret of the code editor open on the node, or null while there is none. */
  private static Integer caretIn(NavigatorTreeNode node)
  {
    java.net.URL url = ((oracle.ide.model.Node) node.getElement()).getURL();
    return EditorManager.getEditorManager().getAllEditors().stream()
                        .filter(e -> e instanceof CodeEditor && url.equals(e.getContext().getNode().getURL()))
                        .map(e -> ((CodeEditor) e).getFocusedEditorPane().getCaretPosition()).findFirst().orElse(null);
  }

  /**
   * A PL/SQL unit's editors beside its code: Grants lists the privileges given on it, Dependencies the objects its text
   * names (and theirs), References the units that name it, Details its object and the compiler settings it was created with.
   */
  @Test
  void plsqlUnitEditorsShowGrantsDependenciesReferencesAndDetails() throws Exception
  {
    TestHost.addConnection("navdeps", "hr", "navdeps");
    Db.setup("navdeps", "scott", "select 1 from dual");
    Db.setup("navdeps", "hr", "create table if not exists t1 (id number)",
      "create or replace procedure p1 is\nbegin\n  insert into t1 values (1);\nend;",
      "create or replace function f1 return number is\nbegin\n  p1;\n  return 1;\nend;",
      "create or replace procedure p2 is\n  x number;\nbegin\n  x := f1; -- t1 is not named here\nend;",
      "grant execute on f1 to scott");
    CodeEditor editor = editorOf(path(s_tree, connectionNode("navdeps"), "Functions", "F1"));
    assertEquals(Arrays.asList("EXECUTE SCOTT"), grid(editor, "GRANTS_EDITOR_LABEL"));
    assertEquals(Arrays.asList("HR PROCEDURE P1", "HR TABLE T1"), grid(editor, "DEPENDENCIES_EDITOR_LABEL"));
    assertEquals(Arrays.asList("HR PROCEDURE P2"), grid(editor, "REFERENCES_EDITOR_LABEL"));
    assertTrue(grid(editor, "DETAILS_EDITOR_LABEL").containsAll(Arrays.asList("OBJECT_NAME F1", "PLSQL_OPTIMIZE_LEVEL 2")));
    // the one record pivoted: a row for each column, in the query's order, under what the two columns hold
    JTable details = table(editor, "DETAILS_EDITOR_LABEL");
    assertEquals("Name Value OWNER HR", onEdt(() -> details.getColumnName(0) + " " + details.getColumnName(1) + " "
                                                   + details.getValueAt(0, 0) + " " + details.getValueAt(0, 1)));
    // an admin's tabs read the DBA views
    TestHost.addConnection("navdepsys", "system", "navdeps");
    CodeEditor admin = editorOf(path(s_tree, connectionNode("navdepsys"), "Other Users", "HR", "Functions", "F1"));
    assertEquals(Arrays.asList("EXECUTE SCOTT"), grid(admin, "GRANTS_EDITOR_LABEL"));
    assertTrue(grid(admin, "DETAILS_EDITOR_LABEL").containsAll(Arrays.asList("OBJECT_NAME F1", "PLSQL_OPTIMIZE_LEVEL 2")));
  }

  /** The rows of the grid that the editor's tab of that label shows, sorted: of a link, its owner, type and name. */
  private static List<String> grid(CodeEditor editor, String label) throws Exception
  {
    JTable grid = table(editor, label);
    return onEdt(() -> {
      List<String> rows = new ArrayList<String>();
      for (int r = 0; r < grid.getRowCount(); r++)
      {
        rows.add((grid.getValueAt(r, 0) + " " + grid.getValueAt(r, 1)).replaceAll("SQLDEV:LINK:(\\w+):(.+):(\\w+):\\S+ .*", "$1 $2 $3"));
      }
      Collections.sort(rows);
      return rows;
    });
  }

  /** Brings the editor's tab of that label forward; its grid, once it holds rows. */
  private static JTable table(CodeEditor editor, String label) throws Exception
  {
    JTabbedPane strip = onEdt(() -> (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, editor.getGUI()));
    int tab = onEdt(() -> strip.indexOfTab(DBDevExtensionResource.getString(label)));
    onEdt(() -> {
      strip.setSelectedIndex(tab);
      return null;
    });
    JTable[] grid = new JTable[1];
    until(label, () -> (grid[0] = Gui.find((Container) strip.getComponentAt(tab), JTable.class)) != null && grid[0].getRowCount() > 0);
    return grid[0];
  }

  /** Disconnect closes the session; the action is then off, Connect on. */
  @Test
  void disconnectClosesSession() throws Exception
  {
    String name = TestHost.addConnection("navdisc", "hr", "navdisc");
    Connections.getInstance().getConnection(name);
    NavigatorTreeNode conn = connectionNode("navdisc");
    DatabaseConnection dc = (DatabaseConnection) conn.getElement();
    until("open node", () -> dc.isConnectionOpen());
    Context ctx = select(s_window, conn);
    IdeAction disconnect = action("DatabaseNavigator.DISCONNECT");
    assertTrue(enabled(disconnect, ctx));
    // a session still locked by its start-up work refuses the disconnect; the user asks again
    for (int i = 0; i < 5 && dc.isConnectionOpen(); i++)
    {
      perform(disconnect, ctx);
      Thread.sleep(1000);
    }
    until("closed", () -> !Connections.getInstance().isConnectionOpen(name) && !dc.isConnectionOpen());
    assertFalse(enabled(disconnect, select(s_window, conn)));
    assertTrue(enabled(action("DatabaseNavigator.CONNECT"), select(s_window, conn)));
  }

  /**
   * Disconnects the connection and gives the answer to the question about its uncommitted changes (a session
   * still busy refuses the disconnect before it asks: the user asks again).
   */
  private static void disconnect(NavigatorTreeNode conn, String answer) throws Exception
  {
    for (int i = 0; i < 5; i++)
    {
      Thread t = new Thread(() -> {
        try
        {
          perform(action("DatabaseNavigator.DISCONNECT"), select(s_window, conn));
        }
        catch (Exception e)
        {
          throw new IllegalStateException(e);
        }
      });
      t.start();
      javax.swing.JComboBox<?>[] question = new javax.swing.JComboBox<?>[1];
      until("the question", () -> {
        for (java.awt.Window w : java.awt.Window.getWindows())
        {
          question[0] = question[0] != null ? question[0] : w.isShowing() ? Gui.find(w, javax.swing.JComboBox.class) : null;
        }
        return question[0] != null || !t.isAlive();
      });
      if (question[0] != null)
      {
        assertEquals("Pending Changes", onEdt(() -> ((java.awt.Dialog) SwingUtilities.getWindowAncestor(question[0])).getTitle()));
        onEdt(() -> {
          question[0].setSelectedItem(answer);
          return null;
        });
        Gui.press(null, "OK");
        t.join(20000);
        return;
      }
      Thread.sleep(1000);
    }
    throw new AssertionError("no question about uncommitted changes");
  }

  /** Disconnects (again while a busy session refuses) until the connection is closed. */
  private static void closed(NavigatorTreeNode conn, String name) throws Exception
  {
    for (int i = 0; i < 5 && Connections.getInstance().isConnectionOpen(name); i++)
    {
      Thread.sleep(1000);
      if (Connections.getInstance().isConnectionOpen(name))
      {
        perform(action("DatabaseNavigator.DISCONNECT"), select(s_window, conn));
      }
    }
    until("closed", () -> !Connections.getInstance().isConnectionOpen(name));
  }

  /**
   * Disconnect with an uncommitted insert asks (in a window titled Pending Changes) to commit or roll it back, or
   * not to disconnect; each answer does that.
   */
  @Test
  void disconnectAsksAboutUncommittedChanges() throws Exception
  {
    String name = TestHost.addConnection("navtx", "hr", "navtx");
    sql(name, "create table if not exists tx_t (id number)", "delete from tx_t", "commit");
    Connections.getInstance().getConnection(name).setAutoCommit(false);
    sql(name, "insert into tx_t values (1)");
    NavigatorTreeNode conn = connectionNode("navtx");
    DatabaseConnection dc = (DatabaseConnection) conn.getElement();
    until("open node", () -> dc.isConnectionOpen());
    disconnect(conn, ConnectionArb.getString("OPTION_CANCEL_DISCONNECT"));
    assertTrue(Connections.getInstance().isConnectionOpen(name));
    disconnect(conn, ConnectionArb.getString("RDEP_ROLLBACK"));
    closed(conn, name);
    Connections.getInstance().getConnection(name).setAutoCommit(false);
    sql(name, "insert into tx_t values (2)");
    until("open node", () -> dc.isConnectionOpen());
    disconnect(conn, ConnectionArb.getString("RDEP_COMMIT"));
    closed(conn, name);
    assertEquals("2", DBUtil.getInstance(Connections.getInstance().getConnection(name)).executeReturnOneCol("select listagg(id) from tx_t"));
  }

  /** Delete asks, and on Yes the connection leaves the store and the tree. */
  @Test
  void deleteRemovesConnectionAfterConfirm() throws Exception
  {
    TestHost.addConnection("navdel", "hr", "navdel");
    NavigatorTreeNode conn = connectionNode("navdel");
    Context ctx = select(s_window, conn);
    IdeAction delete = IdeAction.find(20);
    assertTrue(enabled(delete, ctx));
    SwingUtilities.invokeLater(() -> delete.performAction(ctx));
    Gui.press(null, "Yes");
    until("deleted", () -> !DatabaseConnections.getInstance().listConnections().contains("navdel"));
    until("node gone", () -> NavTrees.findConnection(s_tree.getRoot(), "navdel") == null);
  }

  /** Copy puts the selected names on the clipboard; Refresh re-lists a folder; Collapse All closes all. */
  @Test
  void copyRefreshAndCollapseAll() throws Exception
  {
    String name = TestHost.addConnection("navref", "hr", "navref");
    sql(name, "drop table if exists b1", "drop table if exists c1", "create table a1 (id number)");
    NavigatorTreeNode conn = connectionNode("navref");
    NavigatorTreeNode tables = path(s_tree, conn, "Tables");
    assertEquals(Arrays.asList("A1"), labels(expand(s_tree, tables)));

    sql(name, "create table b1 (id number)", "create table c1 (id number)");
    Context ctx = select(s_window, tables);
    assertTrue(enabled(IdeAction.find(51), ctx));
    perform(IdeAction.find(51), ctx);
    until("refreshed", () -> labels(tables).equals(Arrays.asList("A1", "B1", "C1")));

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

  /** A connection's tooltip shows user@//host:port/service, and the connected line once open. */
  @Test
  void connectionTooltip() throws Exception
  {
    String name = TestHost.addConnection("navtip", "scott", "navtip");
    NavigatorTreeNode conn = connectionNode("navtip");
    assertEquals("<html>navtip<br/>scott@//localhost:1521/navtip</html>", onEdt(conn::getToolTipText));
    Connections.getInstance().getConnection(name);
    until("connected tooltip", () -> conn.getToolTipText().endsWith("<b>Connected</b></html>"));

    Properties p = new Properties();
    p.setProperty("user", "u");
    p.setProperty("customUrl", "jdbc:x:@h:1/s");
    assertEquals("<html>C<br/>u@h:1/s</html>", DatabaseConnection.formatTooltip(p, "C"));
    p.setProperty("hostname", "db1");
    p.setProperty("serviceName", "XE");
    p.setProperty("sid", "ORCL");
    assertEquals("<html>C<br/>u@//db1:1521/ORCL</html>", DatabaseConnection.formatTooltip(p, "C"));
  }

  /** View > Test Navigator shows TestRoot with two stores of three sample connections. */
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

  /** An object type lists its methods, each at its name in the type's source (where Enter puts the caret). */
  @Test
  void objectTypeListsItsMethods() throws Exception
  {
    TestHost.addConnection("navtype", "hr", "navtype");
    String spec = "create or replace type pt as object (\n  x number,\n  member function dbl return number,\n  member procedure show\n)";
    Db.setup("navtype", "hr", spec);
    NavigatorTreeNode pt = path(s_tree, connectionNode("navtype"), "Types", "PT");
    assertEquals(Arrays.asList("dbl", "show"), labels(expand(s_tree, pt)));
    assertEquals(spec.indexOf("show"), ((ChildObjectElement) child(s_tree, pt, "show").getElement()).getProperty("CODE_OFFSET"));
  }

  /** Sort by Name, Sort by Location on a member of a package set the order of its members. */
  @Test
  void sortsMembersFromTheirMenu() throws Exception
  {
    TestHost.addConnection("navsort", "system", "navsort");
    Db.setup("navsort", "system", "create or replace package sortpk as procedure zeta; function alpha return number; end;");
    NavigatorTreeNode pk = path(s_tree, connectionNode("navsort"), "Packages", "SORTPK");
    ContextMenu menu = DBNavigatorManager.getInstance().getContextMenu();
    for (String[] sort : new String[][] { { "Name", "[alpha, zeta]" }, { "Location", "[zeta, alpha]" } })
    {
      Context ctx = select(s_window, child(s_tree, pk, "zeta"));
      JMenuItem item = onEdt(() -> {
        menu.prepareShow(ctx);
        return Arrays.stream(menu.getGUI(false).getSubElements()).map(e -> (JMenuItem) e)
                     .filter(i -> ("Sort by " + sort[0]).equals(i.getText())).findFirst().orElse(null);
      });
      SwingUtilities.invokeLater(item::doClick);
      until("sort by " + sort[0], () -> sort[1].equals(labels(pk).toString()));
    }
  }

  /**
   * Create Body... on a package spec opens a body with a stub of each subprogram of the spec, with its parameters, that
   * compiles; Drop Body... removes the body from the tree, and the spec offers Create Body... again.
   */
  @Test
  void createsAndDropsPackageBody() throws Exception
  {
    String name = TestHost.addConnection("navbody", "hr", "navbody");
    // a CREATE (not OR REPLACE) drops first the package, with the body an earlier run may have left
    Db.setup("navbody", "hr", "create package pkg_b as\n  procedure p1(a number, b out varchar2);\n"
                   + "  function f2(c date) return number;\nend;");
    NavigatorTreeNode pkg = path(s_tree, connectionNode("navbody"), "Packages", "PKG_B");
    ContextMenu menu = s_window.getContextMenu();
    Predicate<oracle.ide.editor.Editor> body = e -> e instanceof CodeEditor
      && String.valueOf(e.getContext().getNode().getURL()).endsWith("/PACKAGE+BODY/PKG_B");
    SwingUtilities.invokeLater(item(menu, select(s_window, pkg), "Create Body...")::doClick);
    until("the body's editor", () -> EditorManager.getEditorManager().getAllEditors().stream().anyMatch(body));
    CodeEditor editor = (CodeEditor) EditorManager.getEditorManager().getAllEditors().stream().filter(body).findFirst().get();
    assertEquals("CREATE OR REPLACE PACKAGE BODY PKG_B AS\n\n  procedure p1(a number, b out varchar2) AS\n  BEGIN\n    NULL;\n"
                 + "  END;\n\n  function f2(c date) return number AS\n  BEGIN\n    RETURN NULL;\n  END;\n\nEND;\n",
                 onEdt(() -> editor.getFocusedEditorPane().getText()));
    onEdt(() -> {
      Context c = new Context(editor.getContext());
      c.setView(editor);
      return action("PlSqlController.Compile").performAction(c);
    });
    DBUtil db = DBUtil.getInstance(Connections.getInstance().getConnection(name));
    until("the body compiled", () -> "VALID 0".equals(db.executeReturnOneCol(
      "select max(status) || ' ' || (select count(*) from user_errors) from user_objects where object_type = 'PACKAGE BODY'")));

    SwingUtilities.invokeLater(item(menu, select(s_window, child(s_tree, pkg, "PKG_B Body")), "Drop Body...")::doClick);
    Gui.press("Drop Body...", "OK");
    Gui.press("Confirmation", "OK");
    until("the body gone from the tree", () -> !labels(pkg).contains("PKG_B Body"));
    assertTrue(onEdt(() -> item(menu, select(s_window, pkg), "Create Body...").isEnabled()));
    assertFalse(onEdt(() -> item(menu, select(s_window, pkg), "Edit Body...").isEnabled()));
  }

  /** The item of that text in the menu as it shows in the context. */
  private static JMenuItem item(ContextMenu menu, Context ctx, String text) throws Exception
  {
    return onEdt(() -> {
      menu.prepareShow(ctx);
      return Arrays.stream(menu.getGUI(false).getSubElements()).map(e -> (JMenuItem) e).filter(i -> text.equals(i.getText()))
                   .findFirst().orElse(null);
    });
  }

  /** The NoSQL root lists a connection made with its New dialog; a double click on its table opens it, with all its tabs. */
  @Test
  void noSqlRootMakesConnectionAndOpensItsTables() throws Exception
  {
    NSConnections conns = NSConnections.getInstance();
    if (Arrays.asList(conns.listConnections()).contains("navnosql"))
    {
      conns.removeConnection("navnosql");
    }
    TableAPI store = KVStoreFactory.getStore(new KVStoreConfig("navstore", "localhost:5000")).getTableAPI();
    store.executeSync("CREATE TABLE IF NOT EXISTS people (id INTEGER, name STRING, PRIMARY KEY (id))");
    store.put(store.getTable("people").createRow().put("id", 1).put("name", "Ann"));
    store.put(store.getTable("people").createRow().put("id", 2).put("name", "Bob"));
    NavigatorTreeNode root = child(s_tree, s_tree.getRoot(), "NoSQL Connections");
    ContextMenu menu = DBNavigatorManager.getInstance().getContextMenu();
    Context ctx = select(s_window, root);
    JMenuItem item = onEdt(() -> {
      menu.prepareShow(ctx);
      return Arrays.stream(menu.getGUI(false).getSubElements()).map(e -> (JMenuItem) e)
                   .filter(i -> "New NoSQL Connection...".equals(i.getText())).findFirst().orElse(null);
    });
    SwingUtilities.invokeLater(item::doClick);
    JDialog d = Gui.dialog(JDialog.class, "New NoSQL Connection");
    String[][] fields = { { "Connection Name:", "navnosql" }, { "Host Name:", "localhost" }, { "Port:", "5000" }, { "Store Name:", "navstore" } };
    onEdt(() -> {
      for (String[] f : fields)
      {
        ((JTextField) Gui.find(d, JLabel.class, l -> f[0].equals(l.getText())).getLabelFor()).setText(f[1]);
      }
      SwingUtilities.invokeLater(Gui.find(d, JButton.class, b -> "OK".equals(b.getText()))::doClick);
      return null;
    });
    NavigatorTreeNode table = path(s_tree, root, "navnosql", "Tables", "people");
    NavTrees.open(s_tree, table);
    until("the table's viewer", () -> EditorManager.getEditorManager().getCurrentEditor() instanceof BasicOnsdEditor
                                       && Ide.getMainWindow().getTitle().endsWith(": people"));
    // its tabs share one editor class; each shows, and Data lists the rows
    JTabbedPane tabs = onEdt(() -> (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class,
                                                                                 EditorManager.getEditorManager().getCurrentEditor().getGUI()));
    assertEquals("[Columns, Data, Indexes, Child Tables, Details]", onEdt(() -> {
      List<String> titles = new ArrayList<String>();
      for (int i = 0; i < tabs.getTabCount(); i++)
      {
        titles.add(tabs.getTitleAt(i));
      }
      return titles.toString();
    }));
    onEdt(() -> {
      tabs.setSelectedIndex(1);
      return null;
    });
    until("the rows on the Data tab", () -> Gui.find((Container) EditorManager.getEditorManager().getCurrentEditor().getGUI(), JTable.class,
                                                 t -> t.getRowCount() == 2 && "Bob".equals(String.valueOf(t.getValueAt(1, 1)))) != null);
  }

  /** A right-click lists each item once, on the nodes it serves: none of the window's toolbar actions on a node. */
  @Test
  void contextMenusListEachItemOnce() throws Exception
  {
    TestHost.addConnection("navmenus", "hr", "navmenus");
    Db.setup("navmenus", "hr", "create table if not exists emp (id number)");
    NavigatorTreeNode conn = connectionNode("navmenus");
    ContextMenu menu = s_window.getContextMenu();
    List<String> folder = items(menu, select(s_window, (NavigatorTreeNode) conn.getParent()));
    assertEquals(1, Collections.frequency(folder, "New Connection..."), folder.toString());
    List<String> table = items(menu, select(s_window, child(s_tree, path(s_tree, conn, "Tables"), "EMP")));
    assertEquals(1, Collections.frequency(table, "Export..."), table.toString());
    assertFalse(table.contains("New Connection...") || table.contains("Collapse All"), table.toString());
  }

  private static List<String> items(ContextMenu menu, Context ctx) throws Exception
  {
    return onEdt(() -> {
      menu.prepareShow(ctx);
      List<String> l = new ArrayList<String>();
      for (MenuElement e : menu.getGUI(false).getSubElements())
      {
        l.add(((JMenuItem) e).getText());
      }
      return l;
    });
  }
}
