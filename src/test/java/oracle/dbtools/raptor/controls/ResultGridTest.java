package oracle.dbtools.raptor.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.awt.event.MouseEvent;
import java.sql.Statement;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.table.JTableHeader;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.controls.grid.RSTMSql;
import oracle.dbtools.raptor.controls.grid.RaptorGridFilter;
import oracle.dbtools.raptor.controls.grid.RaptorGridTaskWrapper;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.controls.grid.ResultSetTableModel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The read-only result grid. */
class ResultGridTest
{
  private static String s_conn;

  @BeforeAll
  static void setUp() throws Exception
  {
    s_conn = TestHost.addConnection("ctlgrid", "hr", "ctlgrid");
    Connection conn = Connections.getInstance().getConnection(s_conn);
    try (Statement s = conn.createStatement())
    {
      Db.execute(s, "create table grid_n (n number)");
      s.execute("insert into grid_n select x from system_range(1, 120)");
    }
  }

  /** The grid fetches in batches up to all 120 rows; a column filter narrows the rows to one. */
  @Test
  void fetchesAllRowsAndFiltersAColumn() throws Exception
  {
    ResultSetTable table = new ResultSetTable();
    table.setQuery(s_conn, "select n from grid_n order by n", null, null);
    table.open(false);
    ResultSetTableModel model = table.getGridModel();
    assertEquals(50, model.getLoadedRowCount());
    model.fetchAllRows(false);
    assertEquals(120, model.getRowCount());
    assertEquals("N", model.getColumnName(0));

    model.addFilter(new RaptorGridFilter(0, "\"N\" = 5", "\"N\" = 5", "5"));
    model.refresh();
    model.fetchAllRows(false);
    assertEquals(1, model.getRowCount());
    assertEquals("5", String.valueOf(model.getValueAt(0, 0)));
  }

  /** A filter applied while the grid's first rows are still fetched (sent to the background): the grid shows the filtered rows alone. */
  @Test
  void filterDuringBackgroundFetchShowsOnlyTheFilteredRows() throws Exception
  {
    ResultSetTable table = Gui.onEdt(() -> {
      ResultSetTable t = new ResultSetTable();
      // each row counts through a long range, so the query takes seconds
      t.setQuery(s_conn, "select n, (select count(*) from system_range(1, 300000) r where mod(r.x, 7) <> g.n) c from grid_n g", null, null);
      t.open(new RaptorGridTaskWrapper("Slow grid", IRaptorTaskRunMode.MODAL_OPTIONAL));
      return t;
    });
    Gui.click(Gui.dialog(JDialog.class, "Slow grid"), "Run in Background");
    ResultSetTableModel model = table.getGridModel();
    Gui.onEdt(() -> {
      model.addFilter(new RaptorGridFilter(0, "\"N\" > 118", "\"N\" > 118", "118"));
      model.refresh();
      return null;
    });
    Gui.until("fetched", () -> !model.isBusy());
    Gui.settle();
    assertEquals(2, Gui.onEdt(() -> table.getRowCount()));
    assertEquals("119", Gui.onEdt(() -> String.valueOf(table.getValueAt(0, 0))));
  }

  /** A click on a column header sorts on it, first ascending, then descending; link columns stay hidden. */
  @Test
  void headerClickSortsAndLinkColumnsAreHidden() throws Exception
  {
    ResultSetTable table = Gui.onEdt(() -> {
      ResultSetTable t = new ResultSetTable();
      t.setQuery(s_conn, "select n, 'HR' sdev_link_owner from grid_n where n <= 3", null, null);
      t.open(false);
      return t;
    });
    Gui.until("rows", () -> table.getRowCount() == 3 && table.getColumnCount() == 1);
    assertEquals("N", table.getColumnName(0));
    for (String first : new String[] { "1", "3" })
    {
      Gui.onEdt(() -> {
        JTableHeader header = table.getTableHeader();
        header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
        return null;
      });
      Gui.until("sorted " + first, () -> table.getRowCount() == 3 && first.equals(String.valueOf(table.getValueAt(0, 0))));
    }
  }

  /** Count Rows... in the grid's menu tells the rows of its query, not the 50 fetched; with a column filter, the filtered ones. */
  @Test
  void countRowsTellsTheRowsOfTheQuery() throws Exception
  {
    ResultSetTable table = Gui.onEdt(() -> {
      ResultSetTable t = new ResultSetTable();
      t.setQuery(s_conn, "select n from grid_n", null, null);
      t.open(false);
      return t;
    });
    assertEquals("120", countRows(table));
    table.getGridModel().addFilter(new RaptorGridFilter(0, "\"N\" <= 60", "\"N\" <= 60", "60"));
    table.getGridModel().refresh();
    assertEquals("60", countRows(table));
  }

  /** Right-clicks the grid, chooses Count Rows... and reads the number shown. */
  private static String countRows(ResultSetTable table) throws Exception
  {
    Gui.onEdt(() -> {
      table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, true, MouseEvent.BUTTON3));
      Gui.find(table.getContextMenu().getGUI(false), JMenuItem.class, i -> "Count Rows...".equals(i.getText())).doClick();
    });
    return Gui.press("Count Rows", "OK");
  }

  /** A NUMBER concatenated with text reads as the server writes it (50:, not 5E+1:). */
  @Test
  void concatenatedNumberReadsAsTheServerWrites() throws Exception
  {
    ResultSetTable table = new ResultSetTable();
    table.setQuery(s_conn, "select n || ':' from grid_n where n in (50, 120) order by n", null, null);
    table.open(false);
    ResultSetTableModel model = table.getGridModel();
    assertEquals("50:", String.valueOf(model.getValueAt(0, 0)));
    assertEquals("120:", String.valueOf(model.getValueAt(1, 0)));
  }

  /** A trailing semicolon is dropped from grid SQL, except after END of a block. */
  @Test
  void sanitizeSqlDropsTrailingSemicolonOnly()
  {
    assertEquals("select 1 from dual ", RSTMSql.sanitizeSql("select 1 from dual ;"));
    assertEquals("begin null; END;", RSTMSql.sanitizeSql("begin null; END;"));
  }
}
