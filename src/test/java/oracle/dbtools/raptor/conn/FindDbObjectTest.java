/*
 * Opens Find DB Object from a connection's menu, selects connection find_a in the search panel,
 * searches for FIND_EMP and reads the labels of the results tree; OTHER_T also exists, so the
 * result shows that the search filters by name. A second test opens, closes and reopens a
 * connection to xe and queries ALL_USERS on it.
 */
package oracle.dbtools.raptor.conn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.sql.Statement;
import java.util.Enumeration;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.dbtools.raptor.controls.search.SearchResultsEditor;
import oracle.dbtools.raptor.navigator.Databases;
import oracle.dbtools.raptor.oviewer.search.NavSearchDockableFactory;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Editors;
import oracle.dbtools.test.Gui;
import oracle.ide.Ide;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;

import org.junit.jupiter.api.Test;

/** Find DB Object from a connection's context menu lists the objects whose names match. */
class FindDbObjectTest
{
  /**
   * Returns null until a SearchResultsEditor is open. It then joins the toString of every node of
   * the results tree, one per line, in DefaultMutableTreeNode's depth-first (postorder) order.
   */
  private static String found()
  {
    for (Editor e : EditorManager.getEditorManager().getAllEditors())
    {
      if (e instanceof SearchResultsEditor)
      {
        JTree tree = (JTree) e.getGUI();
        StringBuilder labels = new StringBuilder();
        for (Enumeration<TreeNode> n = ((javax.swing.tree.DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration(); n.hasMoreElements();)
        {
          labels.append(n.nextElement()).append('\n');
        }
        return labels.toString();
      }
    }
    return null;
  }

  @Test
  void findsTableByName() throws Exception
  {
    String q = Db.oracle("find_a", "findu", "connfind");
    // Closes editors, so that results from an earlier search are not read.
    Editors.closeAll();
    try (Statement s = Db.open(q).createStatement())
    {
      s.execute("create table if not exists find_emp (id number)");
      s.execute("create table if not exists other_t (id number)");
    }
    JMenuItem item = ObjectActionsTest.menuItem(Databases.getConnectionNode(q, true), ControlsArb.getString("DBObjectSearch.NAV_SEARCH_LABEL"));
    assertNotNull(item);
    SwingUtilities.invokeLater(item::doClick);
    Container panel = Gui.onEdt(() -> (Container) NavSearchDockableFactory.getSearchWindow(null, null).getGUI());
    // Waits until the search panel sits inside the main window before looking inside it.
    Gui.until(() -> SwingUtilities.isDescendingFrom(panel, Ide.getMainWindow()));
    Gui.onEdt(() -> {
      JComboBox<?> conns = Gui.find(panel, JComboBox.class);
      for (int i = 0; i < conns.getItemCount(); i++)
      {
        // Matches by the end of each item's string form; selecting each match means that the last
        // match wins.
        if (String.valueOf(conns.getItemAt(i)).endsWith("find_a"))
        {
          conns.setSelectedIndex(i);
        }
      }
      Gui.find(panel, JTextField.class, f -> "objectname".equals(f.getName())).setText("FIND_EMP");
    });
    // The button's visible text is the label with its mnemonic marker stripped.
    Gui.click(panel, StringUtils.stripMnemonic(ControlsArb.getString("_LABEL_GO")));
    Gui.until(() -> found() != null);
    String labels = Gui.onEdt(FindDbObjectTest::found);
    assertTrue(labels.contains("FIND_EMP") && !labels.contains("OTHER_T"), labels);
  }

  /**
   * The panel's schema list (ALL_USERS) of a connection to the connection dialog's default SID, xe, whose database was
   * closed and opened again in the run, as Connect in that dialog does (it tests the logon first).
   */
  @Test
  void listsUsersOfReopenedDatabase() throws Exception
  {
    String q = Db.oracle("find_xe", "findx", "xe");
    Db.open(q);
    // Opening, closing and opening again makes the query below run on a session opened anew.
    Connections.getInstance().closeConnection(q);
    Db.open(q);
    // The unquoted user findx is listed upper-case, as FINDX.
    assertEquals("FINDX", Db.one(q, "SELECT USERNAME FROM SYS.ALL_USERS WHERE USERNAME = 'FINDX'"));
  }
}
