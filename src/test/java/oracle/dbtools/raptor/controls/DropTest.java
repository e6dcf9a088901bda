package oracle.dbtools.raptor.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import oracle.dbtools.raptor.RaptorDBAddin;
import oracle.dbtools.raptor.apex.importer.ApexImportArb;
import oracle.dbtools.raptor.apex.importer.ApexImportIDPanel;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.navigator.db.DBNavigatorManager;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;

import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.NavTrees;
import oracle.dbtools.test.TestHost;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.model.DefaultDisplayable;
import oracle.ide.model.Displayable;
import oracle.ide.util.dnd.TransferableTreeNode;
import oracle.ide.util.dnd.TransferablesList;
import oracle.ideimpl.explorer.dnd.MultiTransferable;
import oracle.javatools.editor.BasicEditorPane;

import org.junit.jupiter.api.Test;
import org.stringtemplate.v4.ST;

/**
 * The handler chosen per dropped object type, when names are schema-qualified, the statement templates the
 * handlers fill, and a table dropped on a worksheet.
 */
class DropTest
{
  @Test
  void handlersQualificationAndTemplates() throws Exception
  {
    String conn = TestHost.addConnection("ctldrop", "hr", "ctldrop");
    Connections.getInstance().getConnection(conn);
    assertTrue(RaptorCodeEditorDnDProviderRegistry.getDnDProvider("Oracle", "TABLE") instanceof OracleTableDnDHandler);
    assertTrue(RaptorCodeEditorDnDProviderRegistry.getDnDProvider("Oracle", "VIEW_COLUMN") instanceof OracleColumnDnDHandler);
    RaptorCodeEditorDnDHandler other = RaptorCodeEditorDnDProviderRegistry.getDnDProvider("Oracle", "SEQUENCE");
    other.setWorksheetConnectionName(conn);
    List<Displayable> drop = List.of(item("EMP_SEQ"), item("DEPT_SEQ"));
    String nl = DefaultRaptorCodeEditorDnDHandler.NL;
    assertEquals("EMP_SEQ" + nl + "DEPT_SEQ" + nl, other.handleDrop(drop));

    // the worksheet user's own objects stay unqualified, others get their schema
    assertFalse(RaptorCodeEditorDnDProviderRegistry.isQualifyObjectName(conn, "HR"));
    assertTrue(RaptorCodeEditorDnDProviderRegistry.isQualifyObjectName(conn, "SCOTT"));

    ST select = RaptorCodeEditorDnDProviderRegistry.getTemplate("Oracle", "SelectStatement");
    select.add("objectNames", "\"HR\".\"EMP\"");
    select.add("colList", new String[] { "\"ID\"", "\"NAME\"" });
    assertEquals("SELECT\n    \"ID\",\n    \"NAME\"\nFROM\n    \"HR\".\"EMP\";", select.render());
    ST insert = RaptorCodeEditorDnDProviderRegistry.getTemplate("Oracle", "InsertStatement");
    insert.add("tableName", "\"EMP\"");
    insert.add("colList", new String[] { "\"ID\"", "\"NAME\"" });
    insert.add("valList", List.of(":v0", ":v1"));
    assertEquals("INSERT INTO \"EMP\" (\n    \"ID\",\n    \"NAME\"\n) VALUES (\n    :v0,\n    :v1\n);", insert.render());
  }

  /** Each overload of a package procedure dropped from the navigator becomes a call with its own parameters only. */
  @Test
  void overloadedPackageProcedureDropsItsOwnParameters() throws Exception
  {
    String conn = TestHost.addConnection("ctlovl", "hr", "ctlovl");
    Db.sql(conn, "create or replace package ovl as\n  procedure p(a number);\n  procedure p(b date);\nend;");
    NavigatorTree tree = Gui.onEdt(() -> {
      Gui.action("DBNav.SHOW").performAction(Context.newIdeContext());
      return DBNavigatorManager.getInstance().getNavigatorWindow().getTree();
    });
    NavigatorTreeNode pkg = NavTrees.expand(tree, NavTrees.path(tree, NavTrees.connectionNode(tree, "ctlovl"), "Packages", "OVL"));
    RaptorCodeEditorDnDHandler handler = RaptorCodeEditorDnDProviderRegistry.getDnDProvider("Oracle", "MEMBER");
    handler.setWorksheetConnectionName(conn);
    String nl = DefaultRaptorCodeEditorDnDHandler.NL;
    assertEquals("DECLARE\n    A NUMBER;\nBEGIN\n    A := NULL;\n    OVL.p(\n        A => A\n    );\nEND;\n" + nl
                 + "DECLARE\n    B DATE;\nBEGIN\n    B := NULL;\n    OVL.p(\n        B => B\n    );\nEND;\n" + nl,
                 handler.handleDrop(List.of(((NavigatorTreeNode) pkg.getChildAt(0)).getElement(), ((NavigatorTreeNode) pkg.getChildAt(1)).getElement())));
  }

  /** A navigator table dropped on a worksheet becomes the statement chosen in the preferences (here SELECT). */
  @Test
  void tableDroppedOnWorksheetBecomesSelect() throws Exception
  {
    TransferHandler.TransferSupport drop = deptDroppedOnWorksheet("ctlsheet", 1, 1);
    BasicEditorPane pane = (BasicEditorPane) drop.getComponent();
    AtomicBoolean taken = new AtomicBoolean();
    SwingUtilities.invokeAndWait(() -> taken.set(pane.getTransferHandler().importData(drop)));
    assertTrue(taken.get());
    Gui.until("the dropped table", () -> pane.getText().endsWith(";"));
    assertEquals("SELECT\n    DEPTNO,\n    DNAME\nFROM\n    DEPT;", pane.getText());
  }

  /**
   * With "Ask on every drop" set, a dropped table asks what to insert; Update chosen and the box unticked, the
   * next drop gives the UPDATE without asking.
   */
  @Test
  void choiceMadeWithoutAskIsKeptForNextDrop() throws Exception
  {
    TransferHandler.TransferSupport drop = deptDroppedOnWorksheet("ctlask", 0, 1);
    BasicEditorPane pane = (BasicEditorPane) drop.getComponent();
    String update = "UPDATE DEPT\nSET\n    DEPTNO = :v0,\n    DNAME = :v1\nWHERE\n    <condition>;";
    SwingUtilities.invokeLater(() -> pane.getTransferHandler().importData(drop));
    JDialog ask = Gui.window(JDialog.class, d -> Gui.find(d, JCheckBox.class) != null);
    Gui.onEdt(() -> {
      Gui.find(ask, JRadioButton.class, b -> "Update".equals(b.getText())).doClick();
      Gui.find(ask, JCheckBox.class).doClick();
    });
    Gui.click(ask, "OK");
    Gui.until("the first drop", () -> pane.getText().endsWith(";"));
    assertEquals(update, pane.getText());
    Gui.onEdt(() -> pane.setText(""));
    SwingUtilities.invokeAndWait(() -> pane.getTransferHandler().importData(drop));
    Gui.until("the second drop", () -> pane.getText().endsWith(";"));
    assertEquals(update, pane.getText());
  }

  /**
   * A drop of table DEPT of a new connection of that name (to the drop database) on a new worksheet of it, with the
   * preferences "Ask on every drop" (0 asks) and the statement chosen.
   */
  private static TransferHandler.TransferSupport deptDroppedOnWorksheet(String name, int prompt, int choice) throws Exception
  {
    String conn = TestHost.addConnection(name, "hr", "ctldrop");
    Db.sql(conn, "create table if not exists dept (deptno number primary key, dname varchar2(14))");
    DBConfig.getInstance().putInt("DRAG_N_DROP_PROMPT", prompt);
    DBConfig.getInstance().putInt("DRAG_N_DROP_CHOICES", choice);
    URL url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", conn, null, "HR", "TABLE"), "DEPT");
    TransferablesList drag = new TransferablesList();
    drag.add(new MultiTransferable(new Transferable[] { new TransferableTreeNode(DatabaseNavigatorElementFactory.getObjectNode(url)) }));
    BasicEditorPane pane = ((CodeEditor) RaptorDBAddin.getSqlOpener().openNewEditor("", conn)).getFocusedEditorPane();
    return new TransferHandler.TransferSupport(pane, drag);
  }

  /**
   * Two tables selected with the mouse in the Connections tree (docked beside the editor area) and
   * dragged from one of them onto a worksheet of another user become one SELECT that joins them, qualified by their
   * owner (the drag ending as a copy); dragged onto another connection, both tables are copied there.
   */
  @Test
  void tableDraggedFromNavigatorOntoWorksheetAndConnection() throws Exception
  {
    String conn = TestHost.addConnection("ctldrag", "hr", "ctldrag");
    String scott = TestHost.addConnection("ctldragscott", "scott", "ctldrag");
    String copy = TestHost.addConnection("ctldragcopy", "hr", "ctldragcopy");
    try (Statement s = Connections.getInstance().getConnection(conn).createStatement();
         Statement c = Connections.getInstance().getConnection(copy).createStatement())
    {
      s.execute("create table if not exists dept (deptno number primary key, dname varchar2(14))");
      s.execute("create table if not exists emp (empno number primary key, deptno number references dept (deptno))");
      c.execute("drop table if exists emp");
      c.execute("drop table if exists dept");
    }
    DBConfig.getInstance().putInt("DRAG_N_DROP_PROMPT", 1);
    DBConfig.getInstance().putInt("DRAG_N_DROP_CHOICES", 2);
    NavigatorTree tree = Gui.onEdt(() -> {
      Ide.getMainWindow().setSize(1200, 800);
      Ide.getMainWindow().setVisible(true);
      Gui.action("DBNav.SHOW").performAction(Context.newIdeContext());
      return DBNavigatorManager.getInstance().getNavigatorWindow().getTree();
    });
    NavigatorTreeNode tables = NavTrees.path(tree, NavTrees.connectionNode(tree, "ctldrag"), "Tables");
    NavigatorTreeNode dept = NavTrees.child(tree, tables, "DEPT");
    NavigatorTreeNode emp = NavTrees.child(tree, tables, "EMP");
    click(at(tree, dept), false);
    click(at(tree, emp), true);
    Gui.until("both tables selected", () -> tree.getTree().getSelectionCount() == 2);
    BasicEditorPane pane = ((CodeEditor) RaptorDBAddin.getSqlOpener().openNewEditor("", scott)).getFocusedEditorPane();
    Gui.until("the worksheet shown", pane::isShowing);
    AtomicInteger ended = new AtomicInteger(-1);
    DragSourceAdapter end = new DragSourceAdapter()
    {
      @Override
      public void dragDropEnd(DragSourceDropEvent e)
      {
        ended.set(e.getDropAction());
      }
    };
    DragSource.getDefaultDragSource().addDragSourceListener(end);
    drag(at(tree, dept), Gui.onEdt(() -> new Point(pane.getLocationOnScreen().x + 40, pane.getLocationOnScreen().y + 20)));
    Gui.until("the dropped tables", () -> pane.getText().endsWith(";"));
    // the worksheet takes them as a copy: the end of a move has the navigator asked to delete them, an answer that the
    // toolkit waits for and can wait for in vain while the drop's choice dialog is made, and then the drag never ends
    Gui.until("the drag's end", () -> ended.get() >= 0);
    DragSource.getDefaultDragSource().removeDragSourceListener(end);
    assertEquals(DnDConstants.ACTION_COPY, ended.get());
    // the handler's aliases go on from the drops before (A and B on the first run)
    Matcher aliases = Pattern.compile("HR\\.EMP (\\w+),\n    HR\\.DEPT (\\w+)").matcher(pane.getText());
    assertTrue(aliases.find(), pane.getText());
    String a = aliases.group(2);
    String b = aliases.group(1);
    assertEquals("SELECT\n    " + a + ".DEPTNO,\n    " + a + ".DNAME,\n    " + b + ".EMPNO,\n    " + b + ".DEPTNO\nFROM\n    HR.EMP " + b
                 + ",\n    HR.DEPT " + a + "\nWHERE\n    " + a + ".DEPTNO = " + b + ".DEPTNO;", pane.getText());

    drag(at(tree, emp), at(tree, NavTrees.connectionNode(tree, "ctldragcopy")));
    Gui.until("both tables copied", () -> {
      try (Statement c = Connections.getInstance().getConnection(copy).createStatement())
      {
        return c.executeQuery("select count(*) from dept join emp on 1 = 0").next();
      }
      catch (Exception e)
      {
        return false;
      }
    });
  }

  /** An APEX application dragged with the mouse onto another open connection offers its deploy (the wizard opens, its options page whole). */
  @Test
  void apexApplicationDraggedOntoConnectionOffersDeploy() throws Exception
  {
    String src = TestHost.addConnection("ctlapex", "hr", "ctlapex");
    String dst = TestHost.addConnection("ctlapexdst", "hr", "ctlapexdst");
    Connections.getInstance().getConnection(src);
    Connections.getInstance().getConnection(dst);
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521/ctlapex", "system", "system");
         Statement s = c.createStatement())
    {
      s.execute("delete from sys.apex_applications");
      s.execute("insert into sys.apex_applications values ('WS1', 1234, 100, 'Orders', 'F100', 'HR')");
    }
    // the target has APEX and a workspace for the schema
    Db.setup("ctlapexdst", "system", "delete from sys.apex_release", "delete from sys.apex_workspace_schemas",
             "insert into sys.apex_release values ('23.1.0')", "insert into sys.apex_workspace_schemas values (1234, 'WS1', 'HR')");
    NavigatorTree tree = Gui.onEdt(() -> {
      Ide.getMainWindow().setSize(1200, 800);
      Ide.getMainWindow().setVisible(true);
      Gui.action("DBNav.SHOW").performAction(Context.newIdeContext());
      return DBNavigatorManager.getInstance().getNavigatorWindow().getTree();
    });
    NavigatorTreeNode app = NavTrees.path(tree, NavTrees.connectionNode(tree, "ctlapex"), "APEX Applications", "Orders");
    drag(at(tree, app), at(tree, NavTrees.connectionNode(tree, "ctlapexdst")));
    Gui.until("the deploy wizard", () -> deployWizard() != null);
    // its options page shows whole once it has built its form: the dialog grows to it
    Gui.until("the options shown whole", () -> {
      javax.swing.AbstractButton overwrite = deployWizard() == null ? null
        : Gui.find(deployWizard(), javax.swing.AbstractButton.class, b -> ApexImportArb.getString("OVERWRITE_ID").equals(b.getText()));
      return overwrite != null && new Rectangle(overwrite.getSize()).equals(overwrite.getVisibleRect());
    });
    // its checks on the target tell what they find; then the wizard is cancelled
    for (int i = 0; i < 150 && deployWizard() != null; i++)
    {
      Thread.sleep(200);
      SwingUtilities.invokeAndWait(() -> {
        javax.swing.JDialog other = null;
        for (java.awt.Window w : java.awt.Window.getWindows())
        {
          other = w.isShowing() && w instanceof javax.swing.JDialog && w != deployWizard() ? (javax.swing.JDialog) w : other;
        }
        java.awt.Container target = other != null ? other : deployWizard();
        if (target != null)
        {
          String text = other != null ? "OK" : "Cancel";
          javax.swing.AbstractButton b = Gui.find(target, javax.swing.AbstractButton.class, x -> text.equals(x.getText()));
          if (b != null)
          {
            SwingUtilities.invokeLater(b::doClick);
          }
        }
      });
    }
  }

  /**
   * A connection's APEX Applications > Import Application…, an export file typed in, Next: the dialog grows to the
   * options page, also when the page has read the database before its progress showed (the event thread busy for a
   * moment after Next, as on a loaded machine).
   */
  @Test
  void apexImportOptionsPageShowsWhole() throws Exception
  {
    String conn = TestHost.addConnection("ctlimport", "hr", "ctlimport");
    Db.setup("ctlimport", "system", "delete from sys.apex_release", "delete from sys.apex_workspace_schemas",
             "insert into sys.apex_release values ('23.1.0')", "insert into sys.apex_workspace_schemas values (1234, 'WS1', 'HR')");
    Connections.getInstance().getConnection(conn);
    Path export = Files.createTempFile("f300", ".sql");
    export.toFile().deleteOnExit();
    Files.write(export, List.of("wwv_flow_api.create_flow(", " p_id => 300,", " p_name => 'Three',", " p_alias => 'F300',", "end;"));
    NavigatorTree tree = Gui.onEdt(() -> {
      Ide.getMainWindow().setSize(1200, 800);
      Ide.getMainWindow().setVisible(true);
      Gui.action("DBNav.SHOW").performAction(Context.newIdeContext());
      return DBNavigatorManager.getInstance().getNavigatorWindow().getTree();
    });
    click(at(tree, NavTrees.path(tree, NavTrees.connectionNode(tree, "ctlimport"), "APEX Applications")), false);
    Robot robot = new Robot();
    robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
    robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
    Gui.click(Gui.until("the menu item", () -> Arrays.stream(MenuSelectionManager.defaultManager().getSelectedPath())
        .filter(m -> m instanceof JPopupMenu).map(m -> Gui.find((JPopupMenu) m, JMenuItem.class, i -> "Import Application...".equals(i.getText())))
        .filter(i -> i != null).findFirst().orElse(null)));
    JDialog wizard = Gui.dialog(JDialog.class, ApexImportArb.getString("IMPORT_TITLE"));
    AbstractButton next = Gui.until("Next", () -> Gui.button(wizard, "Next >"));
    Gui.onEdt(() -> {
      JTextField file = Gui.all(wizard, JTextField.class).get(0);
      file.setText(export.toString());
      file.postActionEvent();
    });
    // Next, then the event thread busy for 3 s: the options page's query ends before its progress shows
    SwingUtilities.invokeLater(() -> {
      next.doClick();
      SwingUtilities.invokeLater(() -> robot.delay(3000));
    });
    ApexImportIDPanel page = Gui.until("the options page", () -> {
      ApexImportIDPanel p = Gui.find(wizard, ApexImportIDPanel.class);
      return p != null && Gui.find(p, JCheckBox.class) != null ? p : null;
    });
    Thread.sleep(1000);
    List<String> cut = Gui.onEdt(() -> Arrays.stream(page.getComponents()).filter(Component::isVisible)
        .filter(c -> c.getWidth() < c.getPreferredSize().width || !new Rectangle(c.getSize()).equals(((JComponent) c).getVisibleRect()))
        .map(c -> c instanceof JLabel ? ((JLabel) c).getText() : c.getClass().getSimpleName()).collect(Collectors.toList()));
    Gui.click(wizard, "Cancel");
    // no field of the page cut off or squeezed below its width
    assertEquals(List.of(), cut);
  }

  private static javax.swing.JDialog deployWizard()
  {
    for (java.awt.Window w : java.awt.Window.getWindows())
    {
      if (w.isShowing() && w instanceof javax.swing.JDialog && "Deploy APEX Application".equals(((javax.swing.JDialog) w).getTitle()))
      {
        return (javax.swing.JDialog) w;
      }
    }
    return null;
  }

  /** Presses the mouse at p, moves it to q as a hand does and lets go there. */
  private static void drag(Point p, Point q) throws Exception
  {
    Robot robot = new Robot();
    robot.mouseMove(p.x, p.y);
    robot.waitForIdle();
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    robot.waitForIdle();
    for (int i = 1; i <= 20; i++)
    {
      robot.mouseMove(p.x + (q.x - p.x) * i / 20, p.y + (q.y - p.y) * i / 20);
      robot.delay(30);
    }
    robot.waitForIdle();
    robot.mouseMove(q.x + 2, q.y + 1);
    robot.delay(300);
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    robot.waitForIdle();
  }

  /** Clicks at p, with Ctrl held down (adding to the selection) or not; slow enough not to make a double click. */
  private static void click(Point p, boolean ctrl) throws Exception
  {
    Robot robot = new Robot();
    robot.mouseMove(p.x, p.y);
    if (ctrl)
    {
      robot.keyPress(KeyEvent.VK_CONTROL);
    }
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    if (ctrl)
    {
      robot.keyRelease(KeyEvent.VK_CONTROL);
    }
    robot.waitForIdle();
    robot.delay(1000);
  }

  /** The screen point on the node's row label. */
  private static Point at(NavigatorTree tree, NavigatorTreeNode node) throws Exception
  {
    return Gui.onEdt(() -> {
      Rectangle r = tree.getTree().getPathBounds(new TreePath(node.getPath()));
      Point p = new Point(r.x + Math.min(r.width / 2, 20), r.y + r.height / 2);
      SwingUtilities.convertPointToScreen(p, tree.getTree());
      return p;
    });
  }

  private static Displayable item(String label)
  {
    return new DefaultDisplayable()
    {
      @Override
      public String getShortLabel()
      {
        return label;
      }
    };
  }
}
