/*
 * Checks chart properties and chart reports. setUp registers a connection and a table with rows
 * EAST 10 and WEST 25, which every test shares. Some tests round-trip property maps through the
 * chart detail panel from the display registry. Others build a chart report model around a query,
 * show it through show, and read the data source its graph was given. dataMap supplies a pie data
 * map that groups by REGION, plots AMOUNT and names one literal series. One test lowers the chart
 * row limit in the shared configuration and restores it in finally.
 */
package oracle.dbtools.raptor.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.display.DisplayChartDetails;
import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.DisplayPanel;
import oracle.dbtools.raptor.controls.display.DisplayRegistry;
import oracle.dbtools.raptor.controls.display.DisplaySimpleChart;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.dss.dataView.LocalXMLDataSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Chart properties, and the chart style of a report: properties saved in a report feed the chart. */
class ChartTest
{
  /**
   * Connection name registered once in setUp and used by every report model.
   */
  private static String s_conn;

  @BeforeAll
  static void setUp() throws Exception
  {
    s_conn = TestHost.addConnection("ctlchart", "hr", "ctlchart");
    Connection conn = Connections.getInstance().getConnection(s_conn);
    try (Statement s = conn.createStatement())
    {
      Db.execute(s, "create table chart_t (region varchar2(10), amount number)");
      s.execute("insert into chart_t values ('EAST', 10)");
      s.execute("insert into chart_t values ('WEST', 25)");
    }
  }

  /** The chart detail panel starts with only the type and gives back what it was given. */
  @Test
  void detailPanelKeepsTheSavedProperties() throws Exception
  {
    DisplayChartDetails details = (DisplayChartDetails) DisplayRegistry.getDetailPanel("Chart");
    // A fresh detail panel reports only the chart type.
    assertEquals(Map.of("TYPE", "BAR_VERT_CLUST"), details.getValues());

    Map<String, String> saved = dataMap();
    saved.put("TITLE", "true");
    saved.put("TITLE_TEXT", "Sales");
    // Extra keys such as TITLE and TITLE_TEXT come back unchanged alongside the data map.
    details.setValues(saved);
    assertEquals(saved, details.getValues());
  }

  /** A custom data map charts column REGION as groups, a literal series (its comma kept in the saved list) and AMOUNT as values. */
  @Test
  void customDataMapFeedsTheGraph() throws Exception
  {
    StringBuilder custom = new StringBuilder();
    for (Map.Entry<String, String> e : dataMap().entrySet())
    {
      // Each entry becomes an element named by its key, with the value in CDATA so backslashes and
      // quotes reach the model as written.
      custom.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue()).append("]]></").append(e.getKey()).append('>');
    }
    DisplayModel dm = DisplayPanelTest.model("<display id='ch' type='' style='Chart' enable='true'><name>Chart</name>"
        + "<CustomValues>" + custom + "</CustomValues>"
        + "<query><sql><![CDATA[select region, amount from chart_t order by region]]></sql></query></display>", s_conn);
    // show waits for two groups, one for each of EAST and WEST.
    LocalXMLDataSource ds = show(dm, 2);
    assertEquals(1, ds.getSeriesCount());
    assertEquals("EAST", ds.getSliceLabel(0, 0, "label"));
    assertEquals("WEST", ds.getSliceLabel(0, 1, "label"));
    // Slice (1, 0) carries the label of the single series, which the escaped setting from dataMap
    // yields as "Sales, total".
    assertEquals("Sales, total", ds.getSliceLabel(1, 0, "label"));
    // Series 0, group 1 is WEST, whose amount is 25.
    assertEquals(25.0, ds.getValue(0, 1, "dataValue"));
  }

  /** Without a data map the first three columns are group, series and value. */
  @Test
  void defaultMapTakesTheFirstThreeColumns() throws Exception
  {
    // Empty CustomValues: the query's region, the literal 'S' and amount become group, series and
    // value, so value (0, 0) is EAST's 10.
    DisplayModel dm = DisplayPanelTest.model("<display id='cd' type='' style='Chart' enable='true'><name>Chart</name><CustomValues/>"
        + "<query><sql><![CDATA[select region, 'S' series, amount from chart_t order by region]]></sql></query></display>", s_conn);
    LocalXMLDataSource ds = show(dm, 2);
    assertEquals(1, ds.getSeriesCount());
    assertEquals("S", ds.getSliceLabel(1, 0, "label"));
    assertEquals(10.0, ds.getValue(0, 0, "dataValue"));
  }

  /** A query with exactly as many rows as the chart row limit loads them all without the too-many-rows message. */
  @Test
  void rowsUpToTheLimitGiveNoTooManyRowsMessage() throws Exception
  {
    String title = ControlsArb.getString("REPORT_TOO_MANY_ROWS_TITLE");
    // The limit is saved for finally and set to 2, which equals the table's row count, so the
    // query sits exactly at the limit.
    int limit = DBConfig.getInstance().getInt("REPORTMAXCHARTROWS");
    DBConfig.getInstance().putInt("REPORTMAXCHARTROWS", 2);
    try
    {
      DisplayModel dm = DisplayPanelTest.model("<display id='cl' type='' style='Chart' enable='true'><name>Chart</name><CustomValues/>"
          + "<query><sql><![CDATA[select region, 'S' series, amount from chart_t order by region]]></sql></query></display>", s_conn);
      show(dm, 2);
      // The pause and settle give a too-many-rows box time to appear; a shown box is answered
      // before the assert so it does not block later tests.
      Thread.sleep(300);
      Gui.settle();
      boolean shown = Gui.onEdt(() -> Arrays.stream(Window.getWindows())
          .anyMatch(w -> w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle())));
      if (shown)
      {
        Gui.press(title, "OK");
      }
      assertFalse(shown, title);
    }
    finally
    {
      DBConfig.getInstance().putInt("REPORTMAXCHARTROWS", limit);
    }
  }

  /** A data map series with a backslash right before a comma comes back from the editor's save as it was given. */
  @Test
  void seriesWithBackslashBeforeCommaSurvivesTheSave() throws Exception
  {
    Map<String, String> given = dataMap();
    given.put("DATA_MAP_SERIES", "],Sales\\] total");
    DisplayChartDetails details = (DisplayChartDetails) DisplayRegistry.getDetailPanel("Chart");
    details.setValues(given);
    StringBuilder custom = new StringBuilder();
    // The model is built from what the panel gives back after setValues, not from the given map,
    // so the panel's save is what is tested.
    for (Map.Entry<String, String> e : details.getValues().entrySet())
    {
      custom.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue()).append("]]></").append(e.getKey()).append('>');
    }
    DisplayModel dm = DisplayPanelTest.model("<display id='cb' type='' style='Chart' enable='true'><name>Chart</name>"
        + "<CustomValues>" + custom + "</CustomValues>"
        + "<query><sql><![CDATA[select region, amount from chart_t order by region]]></sql></query></display>", s_conn);
    // The series given as "],Sales\] total" is expected to end up labelled "Sales\, total" once
    // saved and charted.
    assertEquals("Sales\\, total", show(dm, 2).getSliceLabel(1, 0, "label"));
  }

  /** A reference line value cleared in the chart editor's table is refused on Enter, and the editing goes on. */
  @Test
  void clearedLineValueIsRefusedAndStaysInEdit() throws Exception
  {
    DisplayChartDetails details = (DisplayChartDetails) DisplayRegistry.getDetailPanel("Chart");
    Gui.onEdt(() -> {
      // With no context set, the Y1 axis sub-panel is chosen; its table is the one whose column 2
      // holds Double values.
      details.setPanelManagerContext(null);
      details.setSelectedSubPanel("Y1AXIS_PANEL");
      JTable table = Gui.find(details, JTable.class, t -> t.getColumnCount() > 2 && t.getColumnClass(2) == Double.class);
      // The first button beside the table is clicked so that row 0 exists to edit.
      Gui.all(table.getParent(), JButton.class).get(0).doClick();
      assertTrue(table.editCellAt(0, 2));
      ((JTextField) table.getEditorComponent()).setText("");
      // An empty value is refused: stopCellEditing returns false and the cell stays in edit.
      assertFalse(table.getCellEditor().stopCellEditing());
      assertTrue(table.isEditing());
      ((JTextField) table.getEditorComponent()).setText("2.5");
      // A number is accepted and stored as the Double 2.5.
      assertTrue(table.getCellEditor().stopCellEditing());
      assertEquals(2.5, table.getValueAt(0, 2));
      return null;
    });
  }

  /** Shows the chart report and returns what its graph was given, once it has that many groups. */
  private static LocalXMLDataSource show(DisplayModel dm, int groups) throws Exception
  {
    // The panel is built and refreshed on the event thread; its main component is the chart.
    DisplayPanel panel = Gui.onEdt(() -> {
      DisplayPanel p = new DisplayPanel(dm, new HashMap<String, Object>(), true, null);
      p.refresh();
      return p;
    });
    DisplaySimpleChart chart = (DisplaySimpleChart) panel.getMainUI();
    // Polls until the graph is visible and its data source has the requested number of groups, so
    // callers read complete data.
    Gui.until("chart data", () -> chart.getGraph().isVisible() && chart.getGraph().getDataSource().getGroupCount() == groups);
    return chart.getGraph().getDataSource();
  }

  private static Map<String, String> dataMap()
  {
    // A LinkedHashMap keeps this key order, so the XML built from it lists the keys in the same
    // order.
    Map<String, String> m = new LinkedHashMap<String, String>();
    m.put("TYPE", "PIE");
    m.put("DATA_MAP_COUNT", "1");
    m.put("DATA_MAP_COLUMNS", "\\,\"REGION\"");
    m.put("DATA_MAP_SERIES", "\\,Sales\\ total");
    m.put("DATA_MAP_VALUES", "\\,\"AMOUNT\"");
    return m;
  }
}
