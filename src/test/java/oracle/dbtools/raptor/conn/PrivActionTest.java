/*
 * Grants and then revokes SELECT on PRIVU.EMP to SCOTT through the Grant... and Revoke... items of
 * the table's context menu, checking sys.all_tab_privs after each. run() builds the menu with
 * ObjectActionsTest.menuItem and clicks the item later on the EDT. It then drives the dialog:
 * grantee combo, shuttle, OK and the success message. The test first revokes everything on emp
 * from scott, so each run starts with no grants.
 */
package oracle.dbtools.raptor.conn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Window;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.shuttle.Shuttle;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;

import org.junit.jupiter.api.Test;

/** The Grant and Revoke items of a table's context menu grant and revoke the privileges moved across. */
class PrivActionTest
{
  /**
   * Returns SCOTT's privileges on PRIVU.EMP in whatever order the query gives them; the asserts
   * compare lists of at most one item.
   */
  private static List<String> privileges(Connection c) throws Exception
  {
    List<String> privs = new ArrayList<String>();
    try (Statement s = c.createStatement();
         ResultSet r = s.executeQuery("select privilege from sys.all_tab_privs where table_schema = 'PRIVU' and table_name = 'EMP' and grantee = 'SCOTT'"))
    {
      while (r.next())
      {
        privs.add(r.getString(1));
      }
    }
    return privs;
  }

  /** Runs the table's context menu item: picks the grantee, moves the privilege across and presses OK. */
  private static void run(URL table, String item, String privilege) throws Exception
  {
    JMenuItem menu = ObjectActionsTest.menuItem(DatabaseNavigatorElementFactory.getObjectNode(table), item);
    assertNotNull(menu, item);
    // Clicked through invokeLater so that the dialog the click opens does not block the test
    // thread.
    SwingUtilities.invokeLater(menu::doClick);
    Window w = Gui.window(Window.class, x -> Gui.find(x, Shuttle.class) != null);
    // Waits for the grantee list to fill, because a non-editable JComboBox ignores setSelectedItem
    // for an item not in its list.
    Gui.until(() -> Gui.find(w, JComboBox.class).getItemCount() > 0);
    Gui.onEdt(() -> Gui.find(w, JComboBox.class).setSelectedItem("SCOTT"));
    Gui.until(() -> {
      // The first JList inside the shuttle holds the privileges not yet moved; the loop polls
      // until the wanted one appears there, then selects it.
      JList<?> from = Gui.find(Gui.find(w, Shuttle.class), JList.class);
      for (int i = 0; i < from.getModel().getSize(); i++)
      {
        if (privilege.equals(from.getModel().getElementAt(i)))
        {
          from.setSelectedIndex(i);
          return true;
        }
      }
      return false;
    });
    // ">" moves the selected privilege across to the granted side.
    Gui.click(w, ">");
    Gui.click(w, "OK");
    Gui.until(() -> !w.isShowing());
    // The message is answered only after the dialog has closed, and it must equal the SQL_SUCCESS
    // resource text.
    assertEquals(UiResources.getString("SQL_SUCCESS"), Gui.press(null, "OK"));
  }

  @Test
  void grantsAndRevokesTablePrivileges() throws Exception
  {
    Db.open(TestHost.addConnection("priv_scott", "scott", "connpriv"));
    String q = Db.oracle("priv_a", "privu", "connpriv");
    Connection c = Db.open(q);
    try (Statement s = c.createStatement())
    {
      s.execute("create table if not exists emp (id number)");
      s.execute("revoke all on emp from scott");
    }
    URL table = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", q, null, "PRIVU", "TABLE"), "EMP");

    run(table, "Grant...", "SELECT");
    assertEquals(List.of("SELECT"), privileges(c));

    run(table, "Revoke...", "SELECT");
    // After the revoke, the query returns no rows for SCOTT.
    assertEquals(List.of(), privileges(c));
  }
}
