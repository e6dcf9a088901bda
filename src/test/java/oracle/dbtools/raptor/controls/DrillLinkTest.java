/*
 * Tests result-grid cells whose text starts with SQLDEV: markers: a LINK cell drills through the
 * class named in it, and a GAUGE cell renders a Gauge. RecordingLink is that named class. The grid
 * gives it the link's fields and the connection name, and performDrill appends them as one string
 * to the static DRILLS list, which the test then compares. A second test checks that a link with a
 * braced pipe separator shows its second-to-last field as its label.
 */
package oracle.dbtools.raptor.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import oracle.dbtools.raptor.controls.grid.IDrillLink;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.dss.gauge.Gauge;

import org.junit.jupiter.api.Test;

/** Link and gauge cells of a result grid. */
class DrillLinkTest
{
  /**
   * Shared across tests and runs; the drill test clears it before it opens its grid.
   */
  static final List<String> DRILLS = new ArrayList<String>();

  /** A link named in a cell: it records what it was given. */
  public static class RecordingLink implements IDrillLink
  {
    private String m_args;
    private String m_conn;

    public void setArgs(String[] args)
    {
      // Joining with "|" keeps the fields in order in a single string; the expected
      // "HR|TABLE|EMP|cls" shows they are the colon-separated fields after SQLDEV:LINK, class name
      // included.
      m_args = String.join("|", args);
    }

    public void setConnName(String connName)
    {
      m_conn = connName;
    }

    public void performDrill()
    {
      // Records "args@connection", so one entry shows both what the drill got and which connection
      // it ran on.
      DRILLS.add(m_args + "@" + m_conn);
    }
  }

  @Test
  void linkCellDrillsThroughTheNamedLinkAndGaugeCellDrawsAGauge() throws Exception
  {
    DRILLS.clear(); // what an earlier run recorded
    String conn = TestHost.addConnection("ctldrill", "hr", "ctldrill");
    Connections.getInstance().getConnection(conn);
    String cls = RecordingLink.class.getName();
    ResultSetTable table = Gui.onEdt(() -> {
      ResultSetTable t = new ResultSetTable();
      // The query returns two columns: column 0 is the link, and column 1 is a gauge whose last
      // field, 72, comes back as the tooltip "72.0".
      t.setQuery(conn, "select 'SQLDEV:LINK:HR:TABLE:EMP:" + cls + "' link, 'SQLDEV:GAUGE:0:100:65:90:72' gauge from dual", null, null);
      t.open(false);
      return t;
    });
    Gui.until("row", () -> table.getRowCount() == 1 && table.getColumnCount() == 2);

    // prepareRenderer returns the component as it would be painted, so the gauge's type and
    // tooltip can be checked directly.
    Component gauge = Gui.onEdt(() -> table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1));
    assertTrue(gauge instanceof Gauge, gauge.getClass().getName());
    assertEquals("72.0", ((Gauge) gauge).getToolTipText());

    Gui.onEdt(() -> table.editCellAt(0, 0));
    // The test polls because the drill is not checked to have run by the time editCellAt returns.
    Gui.until("drill", () -> !DRILLS.isEmpty());
    assertEquals(List.of("HR|TABLE|EMP|" + cls + "@" + conn), DRILLS);
  }

  /** A link whose braced separator is a regex metacharacter shows its second-to-last field. */
  @Test
  void linkWithPipeSeparatorShowsItsText() throws Exception
  {
    String conn = TestHost.addConnection("ctllink", "hr", "ctllink");
    Connections.getInstance().getConnection(conn);
    ResultSetTable table = Gui.onEdt(() -> {
      ResultSetTable t = new ResultSetTable();
      // Split on "|", the text after the braces gives HR, Dept and x, and the second-to-last
      // field, Dept, is the expected label.
      t.setQuery(conn, "select 'SQLDEV:LINK{|}HR|Dept|x' link from dual", null, null);
      t.open(false);
      return t;
    });
    Gui.until("row", () -> table.getRowCount() == 1);
    Component link = Gui.onEdt(() -> table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0));
    assertEquals("Dept", ((JLabel) link).getText());
  }
}
