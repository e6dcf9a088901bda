package oracle.dbtools.raptor.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import oracle.dbtools.raptor.plsql.PLSQLAddin;
import oracle.dbtools.raptor.plsql.PinningTracker;
import oracle.dbtools.test.Editors;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.ide.Context;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;

import oracle.ide.ExtensionRegistry;
import oracle.ide.ceditor.BreadcrumbsPlugin.BreadcrumbsBar;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ideri.util.Product;
import oracle.javatools.editor.EditorProperties;

import org.junit.jupiter.api.Test;

/** The PL/SQL editor add-in and the commands of its editor that run without PL/SQL on the server. */
class PlsqlEditorTest
{
  /** The add-in starts (it puts its own controller on the host's compare action), and compare works on two files. */
  @Test
  void addinStartsAndComparesTwoFiles() throws Exception
  {
    assertTrue(TestHost.start().stream().anyMatch(a -> a instanceof PLSQLAddin));
    CodeEditor a = Editors.open("select 1 from dual", 0, 0);
    CodeEditor b = Editors.open("select 2 from dual", 0, 0);
    IdeAction compare = Gui.action("compare.CompareOther");
    Context c = Editors.context(a);
    c.setSelection(new Element[] { a.getContext().getNode(), b.getContext().getNode() });
    compare.updateAction(c);
    assertTrue(compare.isEnabled());
    c.setSelection(new Element[0]);
    compare.updateAction(c);
    assertFalse(compare.isEnabled());
  }

  /**
   * PL/SQL editors open pinned (AUTOPINPLSQLEDITORS); Pin toggles that, and an unpinned editor is closed when another
   * opens. Closing an editor ends the pin of its node.
   */
  @Test
  void unpinnedEditorIsClosedByNextOne() throws Exception
  {
    CodeEditor a = Editors.openPlsql("create or replace procedure a is begin null; end;", 0, 0, null);
    Node nodeA = a.getContext().getNode();
    assertTrue(PinningTracker.isPinned(nodeA));
    Editors.perform("PlSqlController.PinEditor", a);
    assertFalse(PinningTracker.isPinned(nodeA));
    CodeEditor b = Editors.openPlsql("create or replace procedure b is begin null; end;", 0, 0, null);
    assertFalse(EditorManager.getEditorManager().getAllEditors().contains(a));
    Node nodeB = b.getContext().getNode();
    assertTrue(PinningTracker.isPinned(nodeB));
    Gui.onEdt(() -> {
      EditorManager.getEditorManager().closeEditor(b);
      return null;
    });
    assertFalse(PinningTracker.isPinned(nodeB));
  }

  /** Opening a PL/SQL file editor creates the project file, where Save As links files to database objects, when there is none. */
  @Test
  void projectFileIsCreatedOnOpen() throws Exception
  {
    File project = new File(ExtensionRegistry.getExtensionRegistry().getSystemDirectory(Product.getProductID()).getPath(), "project.qbql");
    project.delete();
    Editors.openPlsql("create or replace procedure c is begin null; end;", 0, 0, null);
    assertTrue(project.exists());
  }

  /** A PL/SQL file whose text names no unit type still gets the whole editor toolbar, up to its connection list. */
  @Test
  void toolbarOfFileWithoutUnitHasConnectionList() throws Exception
  {
    CodeEditor ed = Editors.openPlsql("create table t (a number);\n", 0, 0, null);
    assertTrue(Gui.onEdt(() -> Gui.find(ed.getToolbar(), JComboBox.class) != null));
  }

  /** The breadcrumbs show the units around the caret, also while the text ends right after a unit's keyword. */
  @Test
  void breadcrumbsFollowTheCaret() throws Exception
  {
    String text = "create or replace procedure p is\nbegin\n  null;\nend;\ncreate or replace procedure";
    CodeEditor ed = Editors.openPlsql(text, 0, 0, null);
    Gui.onEdt(() -> {
      ed.getFocusedEditorPane().setCaretPosition(text.indexOf("null"));
      return null;
    });
    Gui.until("crumbs", () -> crumbs(ed).equals(List.of("procedure", "begin", "null")));
    Gui.onEdt(() -> {
      ed.getFocusedEditorPane().setCaretPosition(text.length());
      return null;
    });
    Gui.until("crumbs", () -> crumbs(ed).equals(List.of("procedure")));
  }

  /** The SQL editor's menu items Toggle Line Comments, Indent Block and Unindent Block edit the selected lines, each undoable. */
  @Test
  void menuCommentsAndIndentsSelectedLines() throws Exception
  {
    String sql = "select a\nfrom t\nwhere x = 1;";
    CodeEditor ed = Editors.open(sql, 0, sql.length());
    clickMenuItem(ed, "Toggle Line Comments");
    assertEquals("--select a\n--from t\n--where x = 1;", Editors.text(ed));
    Gui.perform(Gui.action("Edit.UNDO"), Editors.context(ed));
    assertEquals(sql, Editors.text(ed));
    Gui.onEdt(() -> ed.getFocusedEditorPane().selectAll());
    clickMenuItem(ed, "Indent Block");
    // one indent unit: the formatter's indent, which the editor takes on
    String unit = " ".repeat(EditorProperties.getProperties().getIntegerProperty("indent-size"));
    assertEquals(unit + "select a\n" + unit + "from t\n" + unit + "where x = 1;", Editors.text(ed));
    clickMenuItem(ed, "Unindent Block");
    assertEquals(sql, Editors.text(ed));
  }

  /** Builds the editor's context menu, as a right click does, and clicks the item. */
  private static void clickMenuItem(CodeEditor ed, String text) throws Exception
  {
    Gui.onEdt(() -> {
      ContextMenu menu = ed.getContextMenu();
      Context ctx = Editors.context(ed);
      ctx.setEvent(new MouseEvent(ed.getFocusedEditorPane(), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 1, 1, 1, true, MouseEvent.BUTTON3));
      menu.prepareShow(ctx);
      Gui.find(menu.getGUI(false), JMenuItem.class, i -> text.equals(i.getText())).doClick();
    });
  }

  private static List<String> crumbs(CodeEditor ed)
  {
    List<String> ret = new ArrayList<String>();
    for (BreadcrumbsBar bar : Gui.all(ed.getFixedTopMargin(), BreadcrumbsBar.class))
    {
      for (JButton b : Gui.all(bar, JButton.class))
      {
        ret.add(b.getText());
      }
    }
    return ret;
  }
}
