/*
 * Checks two connection controls against connections registered on the test host. In the first
 * test, one connection is opened and the other is left closed. The combo box must list both, draw
 * them with different icons, and open the closed one when it is made current. The open is reported
 * through the listener callbacks, which the test records as strings and polls for. The second test
 * stores a connection name under the panel's preference key before the panel is built, then checks
 * that the panel starts on that name and leaves the stored value as it was.
 */
package oracle.dbtools.raptor.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.connections.ConnectionComboRenderer;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.ideimpl.db.DatabaseIdePreferences;

import org.junit.jupiter.api.Test;

/** The connection chooser lists the connections, marks the open ones and opens the one chosen. */
class ConnectionComboTest
{
  @Test
  void choosingAClosedConnectionOpensIt() throws Exception
  {
    // Both connections are registered, but only the first is fetched below, so the combo gets one
    // row in each state to render.
    String open = TestHost.addConnection("ctlcombo_open", "hr", "ctlcombo");
    String closed = TestHost.addConnection("ctlcombo_closed", "hr", "ctlcombo");
    // Fetching the connection is what leaves it open, and the next assertion confirms the other
    // one stayed closed.
    Connections.getInstance().getConnection(open);
    assertFalse(Connections.getInstance().isConnectionOpen(closed));

    // Each callback appends a tagged string, and the wait below looks for "opened true": true
    // means the callback got a non-null Connection.
    List<String> events = new ArrayList<String>();
    // The combo is built on the event thread, and Gui.onEdt hands the lambda's return value back
    // to the test thread.
    DBConnectionComboBox combo = Gui.onEdt(() -> {
      DBConnectionComboBox b = new DBConnectionComboBox();
      b.addConnectionOpenListener(new IDBConnectionComboBoxListener()
      {
        public void connectionOpening()
        {
          events.add("opening");
        }

        public void connectionOpened(Connection connection)
        {
          events.add("opened " + (connection != null));
        }

        public void connectionFailed(RaptorTaskEvent event)
        {
          events.add("failed " + event.getThrowable());
        }

        public void connectionCanceled(RaptorTaskEvent event)
        {
          events.add("canceled");
        }
      }, null);
      return b;
    });
    JComboBox box = combo.getJComboBox();
    // The items are copied into a list so that both names can be checked with contains.
    List<Object> items = new ArrayList<Object>();
    for (int i = 0; i < box.getItemCount(); i++)
    {
      items.add(box.getItemAt(i));
    }
    // The list is passed as the failure message, so a failed check shows what the combo actually
    // listed.
    assertTrue(items.contains(open) && items.contains(closed), items.toString());
    Icon openIcon = icon(box, open);
    Icon closedIcon = icon(box, closed);
    // The icons are compared by identity: the renderer must hand back different Icon objects for
    // open and closed rows.
    assertNotSame(openIcon, closedIcon);

    // the opening may show a modal progress dialog, so the choice is made without waiting for it
    SwingUtilities.invokeLater(() -> combo.setCurrentConnection(closed));
    // The wait ends only when a connection-bearing open has been reported.
    Gui.until("opened", () -> events.contains("opened true"));
    assertTrue(Connections.getInstance().isConnectionOpen(closed));
    // Once the connection is open, its row gets the very same icon object as the first open
    // connection, so the icon follows the open state and not the name.
    assertSame(openIcon, icon(box, closed));
    // the cloud connection chooser's renderer shows a database connection by its name too
    assertEquals("ctlcombo_open", Gui.onEdt(() -> ((JLabel) new ConnectionComboRenderer().getListCellRendererComponent(new JList<Object>(), open, 0, false, false)).getText()));
  }

  /**
   * Renders the name as row 0, neither selected nor focused, through the combo's own renderer on
   * the event thread, and returns the label's icon; the renderer's component must be a JLabel.
   */
  private static Icon icon(JComboBox box, String name) throws Exception
  {
    return Gui.onEdt(() -> ((JLabel) box.getRenderer().getListCellRendererComponent(new JList(), name, 0, false, false)).getIcon());
  }

  /** The connection panel opens on the connection used last, not on the first one it lists. */
  @Test
  void connectionPanelOpensOnTheLastUsedConnection() throws Exception
  {
    TestHost.addConnection("ctlpanel_a", "hr", "ctlcombo");
    TestHost.addConnection("ctlpanel_b", "hr", "ctlcombo");
    // The test writes this preference before the panel is built, so the panel can only pick up the
    // name by reading it.
    String key = "ConnectionPanelUI.LAST_CONNECTION_KEY";
    String[] names = Connections.getInstance().getConnNames((String[]) null, false);
    assertTrue(names.length > 1);
    // With more than one name listed, the last one is not at index 0, so a panel that simply
    // defaulted to the first entry would fail the check below.
    String last = names[names.length - 1];
    DatabaseIdePreferences.getPreferences().getProperties().putString(key, last);
    ConnectionPanelUI panel = Gui.onEdt(() -> new ConnectionPanelUI((String[]) null, true, false));
    assertEquals(last, Gui.onEdt(() -> panel.getConnectionName()));
    // The preference still holds the same name afterwards, which shows that building the panel did
    // not overwrite it.
    assertEquals(last, DatabaseIdePreferences.getPreferences().getProperties().getString(key));
  }
}
