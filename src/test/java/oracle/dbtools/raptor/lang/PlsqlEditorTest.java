package oracle.dbtools.raptor.lang;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import oracle.dbtools.raptor.plsql.PLSQLAddin;
import oracle.dbtools.raptor.plsql.PinningTracker;
import oracle.dbtools.test.Editors;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.ide.Context;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import oracle.ide.ExtensionRegistry;
import oracle.ide.ceditor.BreadcrumbsPlugin.BreadcrumbsBar;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ideri.util.Product;

import org.junit.jupiter.api.Test;

/** LANG-14/16: the PL/SQL editor add-in and the commands of its editor that run without PL/SQL on the server. */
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
