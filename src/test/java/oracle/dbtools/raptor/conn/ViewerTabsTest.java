/*
 * Opens table VTU.DEPT once in the object viewer and checks its tab strip from several tests that
 * share that open editor. A temporary user viewer file is named through a system property before
 * the table is opened. openTable seeds two rows, waits for the viewer definitions, sends the
 * open-object event on the event thread and keeps the viewer's context. viewer finds the editor
 * again by object name, and tab opens an editor class on a copy of the kept context. The tests
 * pick tabs by index or title and poll each grid until it shows the expected rows before reading
 * it; Swing is touched through Gui.onEdt.
 */
package oracle.dbtools.raptor.conn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.oviewer.base.AsynchronousViewerEditor;
import oracle.dbtools.raptor.oviewer.base.NavContextController;
import oracle.dbtools.raptor.oviewer.base.NavContextListener;
import oracle.dbtools.raptor.oviewer.base.ViewerAddin;
import oracle.dbtools.raptor.oviewer.table.DDLViewer;
import oracle.dbtools.raptor.oviewer.table.GridDataEditor;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Editors;
import oracle.dbtools.test.Gui;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The tabs of a table opened in the object viewer, its Data and SQL tabs, and a user's own tabs. */
class ViewerTabsTest
{
  /**
   * Context of the DEPT viewer node, set once by openTable and used by tab to open editors on that
   * node.
   */
  private static Context s_viewerNode;

  /** A user's viewer file: three more tabs for TABLE, the last with a child that follows the selected row. */
  private static final String USER_VIEWERS = "<displays>"
    + "<display objectType='TABLE' style='Table'><name>Indexes</name><query><sql>select index_name from all_indexes"
    + " where table_owner = :OBJECT_OWNER and table_name = :OBJECT_NAME</sql></query></display>"
    + "<display objectType='TABLE' style='Table'><name>Row Count</name><query><sql>select num_rows from all_tables"
    + " where owner = :OBJECT_OWNER and table_name = :OBJECT_NAME</sql></query></display>"
    + "<display objectType='TABLE' style='Table'><name>Column Types</name><query><sql>select column_name as col from all_tab_columns"
    + " where owner = :OBJECT_OWNER and table_name = :OBJECT_NAME order by column_id</sql></query>"
    + "<display style='Table'><name>Type</name><query><sql>select data_type from all_tab_columns where owner = :OBJECT_OWNER"
    + " and table_name = :OBJECT_NAME and column_name = :COL</sql><binds><bind id='COL'/></binds></query></display></display>"
    + "</displays>";

  /** Opens table VTU.DEPT in the viewer (the navigator's Open); the context of the viewer node it shows. */
  @BeforeAll
  static void openTable() throws Exception
  {
    // The user viewer file is written to a temp file, and its path goes into the
    // raptor.user.editors property ahead of opening the table.
    File viewers = File.createTempFile("viewers", ".xml");
    Files.writeString(viewers.toPath(), USER_VIEWERS);
    System.setProperty("raptor.user.editors", viewers.getPath());
    String q = Db.oracle("tabs_a", "vtu", "conntabs");
    // Closing every editor first means viewer finds only the DEPT viewer opened here.
    Editors.closeAll();
    try (Statement s = Db.open(q).createStatement())
    {
      s.execute("create table if not exists dept (deptno number primary key, dname varchar2(14))");
      // Delete then two inserts leave exactly the two rows that the grids below wait for.
      s.execute("delete from dept");
      s.execute("insert into dept values (10, 'ACCOUNTING')");
      s.execute("insert into dept values (20, 'RESEARCH')");
    }
    // The viewer definitions must be loaded before the open event, or the viewer cannot build its
    // tabs.
    Gui.until(ViewerAddin::isXmlLoaded);
    URL url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", q, null, "VTU", "TABLE"), "DEPT");
    Object node = DatabaseNavigatorElementFactory.getObjectNode(url);
    // The node is cast to an IDE Element so an IDE context can be made from it and handed to the
    // open handler.
    Gui.onEdt(() -> new NavContextController().handleEvent(NavContextListener.ACTION_OPENOBJECT, Context.newIdeContext((oracle.ide.model.Element) node)));
    // Opening does not finish inside the event, so the viewer is polled for before its context is
    // read.
    Gui.until(() -> viewer() != null);
    s_viewerNode = Gui.onEdt(() -> viewer().getContext());
  }

  /**
   * Returns the first open AsynchronousViewerEditor whose viewer node shows an object named DEPT,
   * skipping editors with no viewer node, or null when there is none.
   */
  private static AsynchronousViewerEditor viewer()
  {
    for (Editor e : EditorManager.getEditorManager().getAllEditors())
    {
      if (e instanceof AsynchronousViewerEditor && ((AsynchronousViewerEditor) e).getViewerNode() != null
          && "DEPT".equals(((AsynchronousViewerEditor) e).getViewerNode().getDBObject().getObjectName()))
      {
        return (AsynchronousViewerEditor) e;
      }
    }
    return null;
  }

  /** The viewer's tab of that editor class, as the host opens it when the user picks the tab. */
  /** The titles of the strip's tabs. */
  private static List<String> titles(JTabbedPane tabs) throws Exception
  {
    // Collects the titles in strip order on the event thread.
    return Gui.onEdt(() -> {
      List<String> t = new ArrayList<String>();
      for (int i = 0; i < tabs.getTabCount(); i++)
      {
        t.add(tabs.getTitleAt(i));
      }
      return t;
    });
  }

  /**
   * The editor class chooses the tab; a new Context is made from the saved viewer context for each
   * call.
   */
  private static Editor tab(Class<? extends Editor> editorClass) throws Exception
  {
    return Gui.onEdt(() -> EditorManager.getEditorManager().openEditor(new OpenEditorOptions(new Context(s_viewerNode), editorClass)));
  }

  /**
   * The viewer shows a tab for each of the table's editors below them; choosing Data shows the grid, scrolled under
   * its column header.
   */
  @Test
  void choosingTheDataTabShowsTheGrid() throws Exception
  {
    // The tab strip is the nearest JTabbedPane above the viewer's component.
    JTabbedPane tabs = Gui.onEdt(() -> (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, viewer().getGUI()));
    List<String> titles = titles(tabs);
    // Only the first two titles are pinned, so user tabs after them do not affect this check.
    assertEquals(List.of("Columns", "Data"), titles.subList(0, 2));
    Gui.onEdt(() -> tabs.setSelectedIndex(1));
    // Selecting the tab makes its editor the current one, which is read back here.
    Editor data = EditorManager.getEditorManager().getCurrentEditor();
    assertTrue(data instanceof GridDataEditor, String.valueOf(data));
    // The same predicate is used to poll and then to fetch the grid on the event thread, so the
    // grid read is the one that showed two rows.
    Gui.until(() -> Gui.find((Container) data.getGUI(), JTable.class, t -> t.getRowCount() == 2) != null);
    JTable grid = Gui.onEdt(() -> Gui.find((Container) data.getGUI(), JTable.class, t -> t.getRowCount() == 2));
    // The scroll pane's column header view must be the grid's own header, which shows the grid is
    // scrolled under its header.
    assertEquals(grid.getTableHeader(), Gui.onEdt(() -> ((JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, grid)).getColumnHeader().getView()));
  }

  /** The Columns tab's read-only grid: the cells selected in it go to the clipboard by Edit > Copy. */
  @Test
  void editCopyPutsTheSelectedCellsOnTheClipboard() throws Exception
  {
    JTabbedPane tabs = Gui.onEdt(() -> (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, viewer().getGUI()));
    Gui.onEdt(() -> {
      // shown anew, as at the first run, so that it takes the keyboard focus (an earlier run left it shown without it)
      Ide.getMainWindow().setVisible(false);
      Ide.getMainWindow().setVisible(true);
      tabs.setSelectedIndex(0);
    });
    Editor columns = EditorManager.getEditorManager().getCurrentEditor();
    Gui.until(() -> Gui.find((Container) columns.getGUI(), JTable.class, t -> t.getRowCount() == 2) != null);
    JTable grid = Gui.onEdt(() -> Gui.find((Container) columns.getGUI(), JTable.class, t -> t.getRowCount() == 2));
    Gui.onEdt(() -> {
      grid.requestFocusInWindow();
      // The second call extends the selection, leaving column 0 of rows 0 and 1 selected.
      grid.changeSelection(0, 0, false, false);
      grid.changeSelection(1, 0, false, true);
    });
    // Copy is clicked only once the grid is the permanent focus owner.
    Gui.until(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == grid);
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    // Seeding the clipboard with "none" keeps a value left from an earlier run from passing the
    // check.
    Gui.onEdt(() -> clipboard.setContents(new StringSelection("none"), null));
    JMenuItem copy = Gui.onEdt(() -> {
      // The Copy item is taken from the Edit menu of the IDE menubar, found by text.
      JMenu edit = Gui.find(Ide.getMenubar().getGUI(), JMenu.class, m -> "Edit".equals(m.getText()));
      return Gui.find(edit.getPopupMenu(), JMenuItem.class, i -> "Copy".equals(i.getText()));
    });
    Gui.onEdt(() -> copy.doClick());
    // The two selected cells come out as the column names joined by a newline.
    assertEquals("DEPTNO\nDNAME", Gui.onEdt(() -> clipboard.getData(DataFlavor.stringFlavor)));
  }

  @Test
  void dataTabShowsTheRows() throws Exception
  {
    // The data editor is opened directly by its class rather than by clicking its tab.
    Editor data = tab(GridDataEditor.class);
    Gui.until(() -> {
      JTable grid = Gui.find((Container) data.getGUI(), JTable.class, t -> t.getRowCount() == 2);
      return grid != null;
    });
    JTable grid = Gui.onEdt(() -> Gui.find((Container) data.getGUI(), JTable.class, t -> t.getRowCount() == 2));
    assertEquals("DEPTNO", Gui.onEdt(() -> grid.getColumnName(0)));
    // Row 0 is expected to be the 10 row, whose DNAME in column 1 is ACCOUNTING.
    assertEquals("ACCOUNTING", Gui.onEdt(() -> String.valueOf(grid.getValueAt(0, 1))));
  }

  @Test
  void sqlTabShowsTheTableDdl() throws Exception
  {
    Editor sql = tab(DDLViewer.class);
    Gui.until(() -> {
      JTextComponent t = Gui.find((Container) sql.getGUI(), JTextComponent.class);
      // The text is compared in upper case, so the DDL can use any case.
      return t != null && t.getText().toUpperCase().contains("CREATE TABLE");
    });
    String ddl = Gui.onEdt(() -> Gui.find((Container) sql.getGUI(), JTextComponent.class).getText());
    assertTrue(ddl.contains("DEPT") && ddl.contains("DNAME"), ddl);
  }

  /** The tabs of a user's viewer file follow the table's own; choosing a row of a tab's grid fills its child. */
  @Test
  void usersOwnTabsFollowTheBuiltInOnes() throws Exception
  {
    JTabbedPane tabs = Gui.onEdt(() -> (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, viewer().getGUI()));
    List<String> titles = titles(tabs);
    // The three user tabs come last, in the order the viewer file lists them.
    assertEquals(List.of("Indexes", "Row Count", "Column Types"), titles.subList(titles.size() - 3, titles.size()));
    Gui.onEdt(() -> tabs.setSelectedIndex(tabs.indexOfTab("Column Types")));
    Container tab = (Container) EditorManager.getEditorManager().getCurrentEditor().getGUI();
    // The Column Types grid is found by its one COL column and two rows; selecting row 1 (DNAME,
    // second by column_id) binds :COL, and its child shows one row, VARCHAR2.
    Gui.until(() -> Gui.find(tab, JTable.class, t -> t.getRowCount() == 2 && t.getColumnCount() == 1 && "COL".equals(t.getColumnName(0))) != null);
    Gui.onEdt(() -> Gui.find(tab, JTable.class, t -> t.getRowCount() == 2 && t.getColumnCount() == 1 && "COL".equals(t.getColumnName(0))).setRowSelectionInterval(1, 1));
    Gui.until(() -> Gui.find(tab, JTable.class, t -> t.getRowCount() == 1 && t.getColumnCount() == 1 && "VARCHAR2".equals(String.valueOf(t.getValueAt(0, 0)))) != null);
  }
}
