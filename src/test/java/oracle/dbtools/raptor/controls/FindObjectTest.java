/*
 * Runs the Find Database Object searches on a live connection and checks their results. The first
 * test builds an InputTreePanel for a name pattern, clicks its look-up button, waits for a results
 * editor, and flattens that editor's tree with describe() into one string to compare. The second
 * test gives a by-type search a bad name and waits until its Lookup button can be used again.
 */
package oracle.dbtools.raptor.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import oracle.dbtools.raptor.controls.search.InputTreePanel;
import oracle.dbtools.raptor.controls.search.SearchResultsEditor;
import oracle.dbtools.raptor.ui.panels.ByTypeSearchPanel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Editors;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;

import org.junit.jupiter.api.Test;

/** Find Database Object lists the matching objects as schema, type and name. */
class FindObjectTest
{
  @Test
  void findsTablesByNamePattern() throws Exception
  {
    String conn = TestHost.addConnection("ctlfind", "hr", "ctlfind");
    // Closing all editors first stops an earlier search's results editor from ending the wait
    // below, because results() returns the first one it finds.
    Editors.closeAll();
    Connection c = Connections.getInstance().getConnection(conn);
    try (Statement s = c.createStatement())
    {
      Db.execute(s, "create table find_emp (id number)");
      Db.execute(s, "create table find_emp2 (id number)");
      // FIND_DEPT does not match FIND_EMP%, so it must not appear in the result tree.
      Db.execute(s, "create table find_dept (id number)");
    }
    InputTreePanel panel = Gui.onEdt(() -> {
      InputTreePanel p = new InputTreePanel();
      p.createGUI();
      p.setConnectionAndInput(conn, "FIND_EMP%");
      return p;
    });
    List<JButton> buttons = Gui.all(panel, JButton.class);
    // Only the look-up button is kept, found by its localized tooltip.
    buttons.removeIf(b -> !ControlsArb.getString("LABEL_LOOKUP").equals(b.getToolTipText()));
    int before = EditorManager.getEditorManager().getAllEditors().size();
    Gui.onEdt(() -> {
      buttons.get(0).doClick();
      return null;
    });
    // The search reaches its editor asynchronously, so this polls until results() stops returning
    // null.
    Gui.until("results", () -> results() != null);
    TreeModel tree = ((JTree) results().getGUI()).getModel();
    assertEquals("[HR[TABLE[FIND_EMP, FIND_EMP2]]]", describe(tree, tree.getRoot()));
  }

  /** A look-up that fails (the name a lone double quote) gives the Lookup button back for the next one. */
  @Test
  void failedLookUpEnablesLookUpAgain() throws Exception
  {
    String conn = TestHost.addConnection("ctlfind", "hr", "ctlfind");
    ByTypeSearchPanel panel = Gui.onEdt(() -> {
      ByTypeSearchPanel p = new ByTypeSearchPanel();
      p.setConnectionName(conn);
      p.init();
      Gui.find(p, JTextField.class).setText("\"");
      return p;
    });
    Gui.click(panel, "Lookup");
    Gui.until("Lookup enabled", () -> Gui.button(panel, "Lookup"));
  }

  /**
   * Returns the first open SearchResultsEditor, or null while none is open.
   */
  private static SearchResultsEditor results()
  {
    for (Editor e : EditorManager.getEditorManager().getAllEditors())
    {
      if (e instanceof SearchResultsEditor)
      {
        return (SearchResultsEditor) e;
      }
    }
    return null;
  }

  private static String describe(TreeModel m, Object node)
  {
    List<String> parts = new ArrayList<String>();
    for (int i = 0; i < m.getChildCount(node); i++)
    {
      Object child = m.getChild(node, i);
      // Tags are stripped from each label, and each non-leaf child appends its own bracketed list.
      // For example, HR holding TABLE holding two leaves gives "HR[TABLE[FIND_EMP, FIND_EMP2]]".
      parts.add(child.toString().replaceAll("<[^>]*>", "") + (m.isLeaf(child) ? "" : describe(m, child)));
    }
    return parts.toString();
  }
}
