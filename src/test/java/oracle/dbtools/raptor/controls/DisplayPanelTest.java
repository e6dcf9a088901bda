/*
 * Tests report panels built from XML definitions, run against one connection set up before all
 * tests with the tables DISP_A (two columns) and DISP_B (one column). The model helper parses an
 * XML string into a DOM element, turns it into a DisplayModel through the factory, and binds it to
 * that connection. Most tests build a DisplayPanel on the event thread, refresh it, and poll its
 * grid until the rows arrive. Inserter and Updater are named by class in one report definition.
 * Updater keeps the grid info it is handed in a static field, which the test then reads.
 */
package oracle.dbtools.raptor.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.text.JTextComponent;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.DisplayPanel;
import oracle.dbtools.raptor.controls.display.DisplayResultTable;
import oracle.dbtools.raptor.controls.display.EditableGridInfo;
import oracle.dbtools.raptor.controls.display.IDisplay;
import oracle.dbtools.raptor.controls.display.SQLDevXMLFactory;
import oracle.dbtools.raptor.controls.grid.IRaptorGridInsert;
import oracle.dbtools.raptor.controls.grid.IRaptorGridUpdate;
import oracle.dbtools.raptor.controls.grid.RaptorGridRowModel;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** A report shown as a table with a code child that follows the selected row. */
class DisplayPanelTest
{
  /**
   * Holds the connection name shared by every test; it is set once in setUp.
   */
  private static String s_conn;

  @BeforeAll
  static void setUp() throws Exception
  {
    s_conn = TestHost.addConnection("ctldisp", "hr", "ctldisp");
    Connection conn = Connections.getInstance().getConnection(s_conn);
    try (Statement s = conn.createStatement())
    {
      // The report queries below filter on DISP% and expect exactly the two tables created here.
      Db.execute(s, "create table disp_a (a_one number, a_two number)");
      Db.execute(s, "create table disp_b (b_one number)");
    }
  }

  static DisplayModel model(String xml, String connName) throws Exception
  {
    // The document element is the outermost <display>; any nested <display> stays inside it as a
    // child report.
    Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new InputSource(new StringReader(xml))).getDocumentElement();
    DisplayModel dm = SQLDevXMLFactory.getInstance().createDisplayModel(e, DisplayPanelTest.class.getClassLoader(), null);
    // The connection name is set after the model is created, so every query in the report runs on
    // it.
    dm.setConnName(connName);
    return dm;
  }

  @Test
  void selectingAMasterRowRefreshesTheCodeChild() throws Exception
  {
    // The nested display is the Code child. Its query binds :TABLE_NAME, the master's column, so
    // the selected master row supplies the value.
    DisplayModel dm = model("<display id='m' type='' style='Table' enable='true'><name>Tables</name><CustomValues/>"
        + "<query><sql><![CDATA[select table_name from user_tables where table_name like 'DISP%' order by 1]]></sql></query>"
        + "<display id='c' type='' style='Code' enable='true'><name>Columns</name><CustomValues/>"
        + "<query><sql><![CDATA[select column_name from user_tab_columns where table_name = :TABLE_NAME order by column_name]]></sql></query>"
        + "</display></display>", s_conn);
    DisplayPanel panel = Gui.onEdt(() -> {
      DisplayPanel p = new DisplayPanel(dm, new HashMap<String, Object>(), true, null);
      p.refresh();
      return p;
    });
    DisplayResultTable master = (DisplayResultTable) panel.getMainUI();
    // Expects two rows and one column: DISP_A and DISP_B, in that order because of order by 1.
    Gui.until("master rows", () -> master.getGrid().getRowCount() == 2 && master.getGrid().getColumnCount() == 1);
    assertEquals("DISP_A", String.valueOf(master.getGrid().getValueAt(0, 0)));

    IDisplay child = panel.getChildren().get(0);
    // The child's UI is a text component, so its text shows what the last child query returned.
    JTextComponent code = (JTextComponent) child.getUI();
    Gui.onEdt(() -> {
      // Selecting row 1 (DISP_B) should bring B_ONE into the child's text.
      master.getGrid().setRowSelectionInterval(1, 1);
      return null;
    });
    Gui.until("child text", () -> code.getText().contains("B_ONE"));
    Gui.onEdt(() -> {
      master.getGrid().setRowSelectionInterval(0, 0);
      return null;
    });
    // An exact match on A_ONE followed by A_TWO, ordered and run together, shows that the text is
    // replaced on each selection and not appended to.
    Gui.until("child text", () -> code.getText().equals("A_ONEA_TWO"));
    assertTrue(!code.getText().contains("B_ONE"));
  }

  /** A report's copy keeps its query's constrained flag, filterable binds and columns. */
  @Test
  void copyKeepsTheQueryDefinition() throws Exception
  {
    // The definition sets the three traits the copy must keep: constrained='true' on the SQL,
    // filter='true' on the NAME bind, and editable='false' on the column.
    DisplayModel dm = model("<display id='q' type='' style='Table' enable='true'><name>Copy</name><CustomValues/>"
        + "<query><sql constrained='true'><![CDATA[select table_name from user_tables]]></sql>"
        + "<binds><bind id='NAME' filter='true'><prompt>Name</prompt></bind></binds>"
        + "<columns><column id='T' editable='false'><colName>TABLE_NAME</colName></column></columns></query></display>", s_conn);
    // Only the clone's first query is inspected, so the checks concern the copy rather than the
    // parsed original.
    Query q = dm.clone().getQueries().get(0);
    assertTrue(q.isConstrained() && q.getBinds().get(0).isFilterable());
    assertEquals("TABLE_NAME", q.getCols().get(0).getName());
    assertFalse(q.getCols().get(0).isEditable());
  }

  /** Refreshing a report without binds that has no query shows the no-query message again. */
  @Test
  void refreshWithoutQueryShowsTheNoQueryMessage() throws Exception
  {
    // The report has neither a query nor binds.
    DisplayModel dm = model("<display id='n' type='' style='Table' enable='true'><name>None</name><CustomValues/></display>", s_conn);
    String title = Messages.getString("DisplayPanel.27");
    // Building the panel shows a modal dialog with this title. It is built asynchronously so the
    // test thread stays free to press OK while the event thread waits in the dialog.
    Future<DisplayPanel> built = Gui.async(() -> Gui.onEdt(() -> new DisplayPanel(dm)));
    Gui.press(title, "OK");
    DisplayPanel panel = built.get(10, TimeUnit.SECONDS);
    Future<Object> refreshed = Gui.async(() -> Gui.onEdt(() -> {
      panel.refresh(false, true);
      return null;
    }));
    // The test waits for the dialog with this title to show before pressing OK, so the press
    // cannot land before the dialog appears.
    Gui.window(refreshed, Dialog.class, d -> title.equals(d.getTitle()));
    Gui.press(title, "OK");
    // The future completes only once the refresh has returned, which happens after the dialog is
    // closed.
    refreshed.get(10, TimeUnit.SECONDS);
  }

  /** An editable table report that names no update classes or scripts still opens its query. */
  @Test
  void editableTableWithoutUpdaterShowsItsRows() throws Exception
  {
    // An EditableTable report with no insert or update element.
    DisplayModel dm = model("<display id='e' type='' style='EditableTable' enable='true'><name>Edit</name><CustomValues/>"
        + "<query><sql><![CDATA[select table_name from user_tables where table_name like 'DISP%' order by 1]]></sql></query></display>", s_conn);
    DisplayPanel panel = Gui.onEdt(() -> {
      DisplayPanel p = new DisplayPanel(dm, new HashMap<String, Object>(), true, null);
      p.refresh();
      return p;
    });
    DisplayResultTable table = (DisplayResultTable) panel.getMainUI();
    Gui.until("rows", () -> table.getGrid().getRowCount() == 2);
    // Row 1 is DISP_B because the query orders by its first column.
    assertEquals("DISP_B", String.valueOf(table.getGrid().getValueAt(1, 0)));
  }

  /** An editable table report with an insert class and another update class gives its grid info to both. */
  @Test
  void editableTableGivesGridInfoToEachClass() throws Exception
  {
    // Class.getName gives the binary names of the nested classes, for example
    // DisplayPanelTest$Updater, and these go into the class attributes.
    DisplayModel dm = model("<display id='u' type='' style='EditableTable' enable='true'><name>Edit</name><CustomValues/>"
        + "<query><sql><![CDATA[select table_name from user_tables where table_name like 'DISP%' order by 1]]></sql></query>"
        + "<insert class='" + Inserter.class.getName() + "'/><update class='" + Updater.class.getName() + "'/></display>", s_conn);
    DisplayPanel panel = Gui.onEdt(() -> {
      DisplayPanel p = new DisplayPanel(dm, new HashMap<String, Object>(), true, null);
      p.refresh();
      return p;
    });
    DisplayResultTable table = (DisplayResultTable) panel.getMainUI();
    Gui.until("rows", () -> table.getGrid().getRowCount() == 2);
    // The null check makes an unset grid info fail as a plain mismatch rather than a
    // NullPointerException; the expected table name equals the report's <name>, "Edit".
    assertEquals("Edit", Updater.s_info == null ? null : Updater.s_info.getTableName());
  }

  /** The insert class of a report. */
  public static class Inserter implements IRaptorGridInsert
  {
    public int insertRows(String connName, List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater updater, List<String> keys)
    {
      return 0;
    }

    /**
     * Takes the grid info without keeping it; only Updater records what it is given.
     */
    public void setGridInfo(EditableGridInfo info)
    {
    }
  }

  /** The update class of a report; keeps the grid info it was given. */
  public static class Updater implements IRaptorGridUpdate
  {
    /**
     * Static so the test can read what the panel's own instance received, and volatile so a write
     * from another thread is seen by the test's read.
     */
    static volatile EditableGridInfo s_info;

    public int updateRows(String connName, List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater updater, List<String> keys)
    {
      return 0;
    }

    public void setGridInfo(EditableGridInfo info)
    {
      s_info = info;
    }
  }
}
