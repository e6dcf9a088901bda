package oracle.dbtools.raptor.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.grid.EditableResultSetTable;
import oracle.dbtools.raptor.controls.grid.RaptorEditableGridTaskWrapper;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.oviewer.base.AsynchronousViewerEditor;
import oracle.dbtools.raptor.oviewer.base.NavContextController;
import oracle.dbtools.raptor.oviewer.base.NavContextListener;
import oracle.dbtools.raptor.oviewer.base.ViewerAddin;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.ide.Context;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;

import org.junit.jupiter.api.Test;

/** Table data edited in the grid reaches the table on commit. */
class EditableGridTest
{
  /** Opens the table's data in an editable grid, as the object viewer's Data tab does. */
  static EditableResultSetTable open(String conn, String sql) throws Exception
  {
    // a grid opened on a query alone has no object for the SCN check (DataTabGridUpdater asks whether it is a view): rows are matched by ROWID alone
    DBConfig.getInstance().putBoolean(DBConfig.DATAEDITOR_USE_SCN, false);
    EditableResultSetTable grid = Gui.onEdt(() -> {
      EditableResultSetTable g = new EditableResultSetTable(() -> { });
      g.setQuery(conn, sql, null, null);
      g.registerGridUpdater(g.getGridModel().new DataTabGridUpdater());
      return g;
    });
    // the fetch shows a modal progress dialog, so it is started without waiting for it
    SwingUtilities.invokeLater(() -> {
      try
      {
        grid.open(new RaptorEditableGridTaskWrapper(sql, IRaptorTaskRunMode.MODAL, false, new ArrayList<IRaptorTaskListener>(), null, null, null));
      }
      catch (Exception e)
      {
        throw new IllegalStateException(e);
      }
    });
    return grid;
  }

  /** An edited cell, a deleted row and a new row (inserted by a block that returns its ROWID) reach the table on commit. */
  @Test
  void updateDeleteAndInsertReachTheTableOnCommit() throws Exception
  {
    String conn = TestHost.addConnection("ctledit", "hr", "ctledit");
    Connection c = Connections.getInstance().getConnection(conn);
    try (Statement s = c.createStatement())
    {
      Db.execute(s, "create table edit_t (id number, name varchar2(10))");
      s.execute("insert into edit_t values (1, 'a')");
      s.execute("insert into edit_t values (2, 'x')");
      s.execute("commit");
    }
    EditableResultSetTable grid = open(conn, "SELECT * FROM HR.EDIT_T ORDER BY ID");
    Gui.until("rows", () -> grid.getRowCount() == 2 && grid.getColumnCount() == 2);
    assertEquals("ID", grid.getColumnName(0));

    Gui.onEdt(() -> {
      grid.setValueAt("b", 0, 1);
      grid.setRowSelectionInterval(1, 1);
      grid.deleteRow();
      grid.addRow();
      return null;
    });
    Gui.until("new row", () -> grid.getRowCount() == 3);
    Gui.onEdt(() -> {
      int row = grid.getSelectedRow() < 0 ? 2 : grid.getSelectedRow();
      grid.setValueAt("3", row, 0);
      grid.setValueAt("c", row, 1);
      return null;
    });
    SwingUtilities.invokeLater(() -> grid.getController().getCommitAction().performAction(new Context()));
    Gui.until("saved and refreshed", () -> grid.getRowCount() == 2 && !grid.isChanged());
    DBUtil db = DBUtil.getInstance(c);
    assertEquals("2", db.executeReturnOneCol("select count(*) from edit_t"));
    assertEquals("b", db.executeReturnOneCol("select name from edit_t where id = 1"));
    assertEquals("c", db.executeReturnOneCol("select name from edit_t where id = 3"));
  }
  /** A grid on a query that names its table without the schema: an edited cell reaches the table on commit. */
  @Test
  void editOfATableNamedWithoutItsSchemaReachesTheTable() throws Exception
  {
    String conn = TestHost.addConnection("ctlnoschema", "hr", "ctlnoschema");
    Connection c = Connections.getInstance().getConnection(conn);
    try (Statement s = c.createStatement())
    {
      Db.execute(s, "create table plain_t (id number, name varchar2(10))");
      s.execute("insert into plain_t values (1, 'a')");
      s.execute("commit");
    }
    EditableResultSetTable grid = open(conn, "SELECT * FROM PLAIN_T");
    Gui.until("rows", () -> grid.getRowCount() == 1 && grid.getColumnCount() == 2);
    Gui.onEdt(() -> grid.setValueAt("b", 0, 1));
    SwingUtilities.invokeLater(() -> grid.getController().getCommitAction().performAction(new Context()));
    Gui.until("saved", () -> !grid.isChanged());
    assertEquals("b", DBUtil.getInstance(c).executeReturnOneCol("select name from plain_t"));
  }

  /** A delete the server refuses (another table's row refers to the row) is an error of the commit: the row shows it and the commit's other change stays out. */
  @Test
  void refusedDeleteKeepsTheOtherChangeOut() throws Exception
  {
    String conn = TestHost.addConnection("ctlrefdel", "hr", "ctlrefdel");
    Connection c = Connections.getInstance().getConnection(conn);
    try (Statement s = c.createStatement())
    {
      s.execute("drop table if exists child_t");
      Db.execute(s, "create table parent_t (id number primary key, name varchar2(10))");
      Db.execute(s, "create table child_t (id number, parent_id number references parent_t (id))");
      s.execute("insert into parent_t values (1, 'a')");
      s.execute("insert into parent_t values (2, 'x')");
      s.execute("insert into child_t values (1, 2)");
      s.execute("commit");
    }
    EditableResultSetTable grid = open(conn, "SELECT * FROM HR.PARENT_T ORDER BY ID");
    Gui.until("rows", () -> grid.getRowCount() == 2 && grid.getColumnCount() == 2);
    Gui.onEdt(() -> {
      grid.setValueAt("b", 0, 1);
      grid.setRowSelectionInterval(1, 1);
      grid.deleteRow();
      return null;
    });
    SwingUtilities.invokeLater(() -> grid.getController().getCommitAction().performAction(new Context()));
    Gui.until("refused", () -> grid.isRowError(1) && !grid.getGridModel().isBusy());
    assertEquals("a", DBUtil.getInstance(c).executeReturnOneCol("select name from parent_t where id = 1"));
  }

  /**
   * A BLOB cell loaded from a file in its popup (no plain column of that row changed), an NCLOB cell of another
   * row edited and a new row with a BLOB loaded (inserted as EMPTY_BLOB(), then filled): all reach the table on one
   * commit, and the new row's BLOB read back shows as (BLOB).
   */
  @Test
  void blobLoadedFromFileAndNclobEditReachTheTable() throws Exception
  {
    String conn = TestHost.addConnection("ctllob", "hr", "ctllob");
    Connection c = Connections.getInstance().getConnection(conn);
    try (Statement s = c.createStatement())
    {
      s.execute("drop table if exists lob_t");
      s.execute("create table lob_t (id number primary key, b blob, n nclob)");
      s.execute("insert into lob_t values (1, hextoraw('00'), 'old')");
      s.execute("insert into lob_t values (2, hextoraw('00'), 'old')");
      s.execute("commit");
    }
    File bytes = File.createTempFile("lob", ".bin");
    Files.write(bytes.toPath(), new byte[] { 1, 2, 3, (byte) 0xfe });
    EditableResultSetTable grid = open(conn, "SELECT * FROM HR.LOB_T ORDER BY ID");
    Gui.until("rows", () -> grid.getRowCount() == 2 && grid.getColumnCount() == 3);

    load(grid, 0, 1, bytes);
    Gui.onEdt(() -> {
      grid.setValueAt("new", 1, 2);
      grid.addRow();
      grid.setValueAt("3", 2, 0);
      return null;
    });
    load(grid, 2, 1, bytes);
    SwingUtilities.invokeLater(() -> grid.getController().getCommitAction().performAction(new Context()));
    Gui.until("saved", () -> !grid.isChanged());
    DBUtil db = DBUtil.getInstance(c);
    assertEquals("010203fe", db.executeReturnOneCol("select lower(rawtohex(b)) from lob_t where id = 1"));
    assertEquals("new", db.executeReturnOneCol("select n from lob_t where id = 2"));
    assertEquals("010203fe", db.executeReturnOneCol("select lower(rawtohex(b)) from lob_t where id = 3"));
    Gui.until("read back", () -> "(BLOB)".equals(grid.getGridModel().getDisplayValueAt(2, grid.convertColumnIndexToModel(1), Integer.MAX_VALUE)));
  }

  /**
   * The Data tab of a table (rows matched by ROWID and ORA_ROWSCN; a column named as a date's field, as the server
   * takes it): a plain cell and a BLOB cell of one row reach the table on one commit; a change that another session made
   * meanwhile is not overwritten.
   */
  @Test
  void dataTabSavesPlainAndBlobCellOfOneRowUnlessChangedMeanwhile() throws Exception
  {
    String conn = Db.oracle("ctlscn", "hr", "ctlscn");
    Connection c = Db.open(conn);
    try (Statement s = c.createStatement())
    {
      s.execute("drop table if exists t10c");
      s.execute("create table t10c (id number primary key, name varchar2(20), day date, b blob)");
      s.execute("insert into t10c values (1, 'one', date '2020-01-02', null)");
      s.execute("commit");
    }
    File bytes = File.createTempFile("lob", ".bin");
    Files.write(bytes.toPath(), new byte[] { 1, 2 });
    DBConfig.getInstance().putBoolean(DBConfig.DATAEDITOR_USE_SCN, true);
    EditableResultSetTable grid = dataTab(conn, "TABLE", "T10C", 1);
    assertEquals("DAY", Gui.onEdt(() -> grid.getColumnName(2)));
    Gui.onEdt(() -> grid.setValueAt("two", 0, 1));
    load(grid, 0, 3, bytes);
    SwingUtilities.invokeLater(() -> grid.getController().getCommitAction().performAction(new Context()));
    Gui.until("saved", () -> !grid.isChanged());
    DBUtil db = DBUtil.getInstance(c);
    assertEquals("two 0102", db.executeReturnOneCol("select name || ' ' || rawtohex(b) from t10c"));

    Db.setup("ctlscn", "hr", "update t10c set name = 'other' where id = 1");
    Gui.onEdt(() -> grid.setValueAt("mine", 0, 1));
    SwingUtilities.invokeLater(() -> grid.getController().getCommitAction().performAction(new Context()));
    Gui.until("refused", () -> grid.isRowError(0));
    assertEquals("other", db.executeReturnOneCol("select name from t10c"));
    // the refused change is rolled back (not saved), so opening another object asks nothing
    SwingUtilities.invokeLater(() -> grid.getController().getRollbackAction().performAction(new Context()));
    Gui.press("HR.T10C", "No");
    Gui.until("rolled back", () -> !grid.isChanged());
  }

  /** A value too long for its column, committed from the Data tab: the log shows the server's error naming the column; the old value stays. */
  @Test
  void valueTooLongIsRefusedAsTheServerRefusesIt() throws Exception
  {
    String conn = Db.oracle("ctllong", "hr", "ctllong");
    Db.open(conn);
    Db.sql(conn, "create table t10t (id number primary key, v varchar2(10))", "insert into t10t values (1, 'old')");
    DBConfig.getInstance().putBoolean(DBConfig.DATAEDITOR_USE_SCN, true);
    EditableResultSetTable grid = dataTab(conn, "TABLE", "T10T", 1);
    Gui.onEdt(() -> grid.setValueAt("x".repeat(20), 0, 1));
    SwingUtilities.invokeLater(() -> grid.getController().getCommitAction().performAction(new Context()));
    Gui.until("refused", () -> grid.isRowError(0));
    String log = Gui.until("logged", () -> Gui.onEdt(() -> {
      String text = Gui.find((Container) EditableResultSetTable.getLogPage().getGUI(), JTextPane.class).getText();
      return text.contains("table HR.T10T:") ? text : null;
    }));
    assertTrue(log.contains("ORA-12899: value too large for column \"HR\".\"T10T\".\"V\" (actual: 20, maximum: 10)"), log);
    assertEquals("old", Db.one(conn, "select v from t10t"));
    SwingUtilities.invokeLater(() -> grid.getController().getRollbackAction().performAction(new Context()));
    Gui.press("HR.T10T", "No");
    Gui.until("rolled back", () -> !grid.isChanged());
  }

  /** A key typed in a Data tab cell starts an edit that is cancelled before its field has the focus: the event thread then goes idle. */
  @Test
  void keyEditCancelledAtOnceLeavesTheEventThreadIdle() throws Exception
  {
    String conn = Db.oracle("ctlkey", "hr", "ctlkey");
    Db.open(conn);
    Db.sql(conn, "create table t10k (id number primary key, v varchar2(10))", "insert into t10k values (1, 'old')");
    EditableResultSetTable grid = dataTab(conn, "TABLE", "T10K", 1);
    Gui.onEdt(() -> {
      grid.editCellAt(0, 1, new KeyEvent(grid, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, 'x'));
      grid.getCellEditor().cancelCellEditing();
    });
    Gui.until("the event queue empty", () -> Toolkit.getDefaultToolkit().getSystemEventQueue().peekEvent() == null);
  }

  /** The Data tab of a view of one table's rows: its rows show (asking for the view's ROWID, the table's row's). */
  @Test
  void viewDataTabShowsItsRows() throws Exception
  {
    String conn = Db.oracle("ctlview", "hr", "ctlview");
    try (Statement s = Db.open(conn).createStatement())
    {
      s.execute("create table if not exists t10v (id number primary key, name varchar2(20))");
      s.execute("delete from t10v");
      s.execute("insert into t10v values (1, 'one')");
      s.execute("insert into t10v values (2, 'two')");
      s.execute("create or replace view v10v as select * from t10v where id > 1");
      s.execute("commit");
    }
    EditableResultSetTable grid = dataTab(conn, "VIEW", "V10V", 1);
    assertEquals("two", Gui.onEdt(() -> String.valueOf(grid.getValueAt(0, 1))));
  }

  /** A where-clause naming no column, typed in the Data tab's Filter field: the Messages page comes forward with the error. */
  @Test
  void badFilterBringsItsErrorForward() throws Exception
  {
    String conn = Db.oracle("ctlview", "hr", "ctlview");
    try (Statement s = Db.open(conn).createStatement())
    {
      s.execute("create table if not exists t10f (id number)");
      s.execute("delete from t10f");
      s.execute("insert into t10f values (1)");
      s.execute("commit");
    }
    EditableResultSetTable grid = dataTab(conn, "TABLE", "T10F", 1);
    Gui.onEdt(() -> {
      grid.getController().getGridFilterField().setText("nosuchcol = 1");
      grid.getController().getGridFilterField().postActionEvent();
    });
    Component messages = EditableResultSetTable.getLogPage().getGUI();
    Gui.until("Messages in front", () -> messages.getParent() != null && messages.isVisible()
      && Gui.find((Container) EditableResultSetTable.getLogPage().getGUI(), JTextPane.class).getText().contains("ORA-00904"));
  }

  /** Opens the object from the navigator in the object viewer and chooses its Data tab; the grid once it shows the rows. */
  private static EditableResultSetTable dataTab(String conn, String type, String name, int rows) throws Exception
  {
    Gui.until(ViewerAddin::isXmlLoaded);
    DatabaseNode node = DatabaseNavigatorElementFactory.getObjectNode(
      DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", conn, null, "HR", type), name));
    Gui.onEdt(() -> new NavContextController().handleEvent(NavContextListener.ACTION_OPENOBJECT, Context.newIdeContext(node)));
    Editor viewer = Gui.until("viewer", () -> EditorManager.getEditorManager().getAllEditors().stream()
      .filter(e -> e instanceof AsynchronousViewerEditor && ((AsynchronousViewerEditor) e).getViewerNode() != null
                   && name.equals(((AsynchronousViewerEditor) e).getViewerNode().getDBObject().getObjectName())).findFirst().orElse(null));
    Gui.onEdt(() -> {
      JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, viewer.getGUI());
      tabs.setSelectedIndex(tabs.indexOfTab("Data"));
    });
    return Gui.until("rows", () -> Gui.find((Container) EditorManager.getEditorManager().getCurrentEditor().getGUI(),
                                            EditableResultSetTable.class, t -> t.getRowCount() == rows));
  }

  /**
   * Loads the file into the LOB cell through its popup editor ("..." on the cell, Load, shown whole, the file chosen).
   * Load is clicked with the mouse where the program takes it to be, so the popup must stand where it shows.
   */
  private static void load(EditableResultSetTable grid, int row, int column, File file) throws Exception
  {
    JButton edit = Gui.onEdt(() -> {
      grid.editCellAt(row, column);
      List<JButton> buttons = Gui.all(grid.getEditorComponent(), JButton.class);
      buttons.removeIf(b -> !"EditCell".equals(b.getName()));
      return buttons.get(0);
    });
    SwingUtilities.invokeLater(edit::doClick);
    JButton load = Gui.until("Load shown whole in the popup", () -> {
      List<JButton> buttons = PopupEditorTest.showing() == null ? List.of() : Gui.all(PopupEditorTest.showing(), JButton.class);
      return buttons.stream().filter(b -> "Load".equals(b.getText()) && new Rectangle(b.getSize()).equals(b.getVisibleRect()))
        .findFirst().orElse(null);
    });
    Robot robot = new Robot();
    robot.waitForIdle();
    Point at = Gui.onEdt(() -> new Point(load.getLocationOnScreen().x + load.getWidth() / 2, load.getLocationOnScreen().y + load.getHeight() / 2));
    robot.mouseMove(at.x, at.y);
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    JFileChooser[] chooser = new JFileChooser[1];
    Gui.until("file chooser", () -> {
      for (Window w : Window.getWindows())
      {
        List<JFileChooser> found = Gui.all(w, JFileChooser.class);
        chooser[0] = w.isShowing() && !found.isEmpty() ? found.get(0) : chooser[0];
      }
      return chooser[0] != null;
    });
    Gui.onEdt(() -> {
      chooser[0].setSelectedFile(file);
      chooser[0].approveSelection();
      return null;
    });
    Gui.until("popup closed", () -> PopupEditorTest.showing() == null);
  }
}
