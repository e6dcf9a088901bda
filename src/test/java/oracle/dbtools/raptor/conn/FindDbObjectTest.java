package oracle.dbtools.raptor.conn;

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
import oracle.ide.Ide;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;

import org.junit.jupiter.api.Test;

/** CONN-15: Find DB Object from a connection's context menu lists the objects whose names match. */
class FindDbObjectTest
{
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
    try (Statement s = Db.open(q).createStatement())
    {
      s.execute("create table if not exists find_emp (id number)");
      s.execute("create table if not exists other_t (id number)");
    }
    JMenuItem item = ObjectActionsTest.menuItem(Databases.getConnectionNode(q, true), ControlsArb.getString("DBObjectSearch.NAV_SEARCH_LABEL"));
    assertNotNull(item);
    SwingUtilities.invokeLater(item::doClick);
    Container panel = Swing.edt(() -> (Container) NavSearchDockableFactory.getSearchWindow(null, null).getGUI());
    Swing.waitFor(() -> SwingUtilities.isDescendingFrom(panel, Ide.getMainWindow()));
    Swing.edt(() -> {
      JComboBox<?> conns = Swing.find(panel, JComboBox.class);
      for (int i = 0; i < conns.getItemCount(); i++)
      {
        if (String.valueOf(conns.getItemAt(i)).endsWith("find_a"))
        {
          conns.setSelectedIndex(i);
        }
      }
      Swing.find(panel, JTextField.class, f -> "objectname".equals(f.getName())).setText("FIND_EMP");
    });
    Swing.click(panel, StringUtils.stripMnemonic(ControlsArb.getString("_LABEL_GO")));
    Swing.waitFor(() -> found() != null);
    String labels = Swing.edt(FindDbObjectTest::found);
    assertTrue(labels.contains("FIND_EMP") && !labels.contains("OTHER_T"), labels);
  }
}
