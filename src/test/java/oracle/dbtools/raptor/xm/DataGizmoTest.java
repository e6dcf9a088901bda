/*
 * Builds a DataGizmo report on a table filled on a fresh connection, opens it in a DisplayPanel on
 * the event thread, and checks the preview grid and the raw line list the DisplayDataGizmo shows.
 * report creates the table and the XML report definition; grid waits until the preview table holds
 * enough rows.
 */
package oracle.dbtools.raptor.xm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTable;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.DisplayPanel;
import oracle.dbtools.raptor.controls.display.SQLDevXMLFactory;
import oracle.dbtools.raptor.data.ui.DataPreviewGizmo;
import oracle.dbtools.raptor.extract.ui.panels.DisplayDataGizmo;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** A report of style DataGizmo shows the preview text of column 1, parsed with the JSON format of column 2, as a grid and as raw lines. */
class DataGizmoTest
{
  @Test
  void previewRowsShowAsGridAndLines() throws Exception
  {
    // The preview is an SQL expression: '1;x' and '2;y', each ended by chr(10), the line feed the
    // format names as terminator. Split on ';' that gives two rows of two fields.
    DisplayDataGizmo gizmo = report("xm_gizmo", "xmgizmo", "'1;x' || chr(10) || '2;y' || chr(10)", "UTF-8");
    JTable grid = grid(gizmo, 2);
    // Reads every cell row by row on the event thread, flattening the grid to 1, x, 2, y.
    List<String> cells = Gui.onEdt(() -> {
      List<String> c = new ArrayList<>();
      for (int r = 0; r < grid.getRowCount(); r++)
      {
        for (int col = 0; col < grid.getColumnCount(); col++)
        {
          c.add(String.valueOf(grid.getValueAt(r, col)));
        }
      }
      return c;
    });
    assertEquals(List.of("1", "x", "2", "y"), cells);
    // The first JList in the gizmo holds the unsplit lines.
    JList<?> lines = Gui.onEdt(() -> Gui.all(gizmo.getUI(), JList.class).get(0));
    assertEquals(List.of("1;x", "2;y"), Gui.onEdt(() -> {
      List<Object> l = new ArrayList<>();
      for (int i = 0; i < lines.getModel().getSize(); i++)
      {
        l.add(lines.getModel().getElementAt(i));
      }
      return l;
    }));
  }

  /** The preview text keeps its accented letters whatever encoding the format names. */
  @Test
  void previewKeepsAccentsInAnyEncoding() throws Exception
  {
    // The é is stored in the database, while the format names ISO-8859-1; cell (0,1) must still
    // read café.
    JTable grid = grid(report("xm_gizmo_enc", "xmgizmoenc", "'1;caf\u00e9' || chr(10)", "ISO-8859-1"), 1);
    assertEquals("caf\u00e9", Gui.onEdt(() -> String.valueOf(grid.getValueAt(0, 1))));
  }

  /** A DataGizmo report on a new connection's table whose row holds the preview text (an SQL expression) and a delimited format in the encoding. */
  private static DisplayDataGizmo report(String name, String password, String preview, String encoding) throws Exception
  {
    Db.start();
    String conn = TestHost.addConnection(name, "hr", password);
    // fmt holds JSON for a delimited format: ';' delimiter, empty enclosures, a line feed
    // terminator, the given encoding and fields ID and NAME. The Java "\\n" puts the two
    // characters \n into the JSON.
    Db.sql(conn, "create table bad_rows (preview varchar2(200), fmt varchar2(400))",
           "insert into bad_rows values (" + preview + ", "
           + "'{\"dataFileFormat\":\"delimited\",\"fmtDelimiter\":\";\",\"fmtEnclosureLeft\":\"\",\"fmtEnclosureRight\":\"\","
           + "\"fmtTerminator\":\"\\n\",\"fmtEncoding\":\"" + encoding + "\",\"fmtFields\":\"ID,NAME\"}')");
    // An XML display element of style DataGizmo whose query selects both columns, parsed into a
    // DOM element for the factory.
    Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
        "<display id='g' type='' style='DataGizmo' enable='true'><name>Bad rows</name><CustomValues/>"
        + "<query><sql><![CDATA[select preview, fmt from bad_rows]]></sql></query></display>"))).getDocumentElement();
    DisplayModel dm = SQLDevXMLFactory.getInstance().createDisplayModel(e, DataGizmoTest.class.getClassLoader(), null);
    // Points the model's query at the new connection.
    dm.setConnName(conn);

    DisplayPanel panel = Gui.onEdt(() -> {
      DisplayPanel p = new DisplayPanel(dm, new HashMap<String, Object>(), true, null);
      // refresh runs the report before the panel is handed back.
      p.refresh();
      return p;
    });
    // The cast to DisplayDataGizmo relies on the DataGizmo style given above.
    return (DisplayDataGizmo) panel.getMainUI();
  }

  /** The gizmo's preview grid once it shows the rows. */
  private static JTable grid(DisplayDataGizmo gizmo, int rows) throws Exception
  {
    return Gui.until("the preview grid", () -> {
      List<DataPreviewGizmo> g = Gui.all(gizmo.getUI(), DataPreviewGizmo.class);
      // Returns null, so Gui.until polls again, while no preview gizmo exists or its table has
      // fewer rows than asked for.
      return g.isEmpty() || g.get(0).getTable().getRowCount() < rows ? null : g.get(0).getTable();
    });
  }
}
