/*
 * Opens a PL/SQL package body, shows its Code Outline, and then runs Arbori programs through
 * run(). That helper writes the program to a temporary .arbori file, opens it in an editor on the
 * event thread, clicks the editor's Run button and waits for result tabs. A well-formed program
 * gives one tab named after its predicate; a program missing its final semicolon gives a single
 * Error tab.
 */
package oracle.dbtools.raptor.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import oracle.dbtools.raptor.plsql.structure.ArboriToolbar;
import oracle.dbtools.raptor.plsql.structure.arbori.ArboriNode;
import oracle.dbtools.test.Editors;
import oracle.dbtools.test.Gui;
import oracle.ide.Context;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;

import org.junit.jupiter.api.Test;

/** An Arbori program in the Arbori editor runs over the parse of the PL/SQL editor shown in the Code Outline. */
class ArboriEditorTest
{
  @Test
  void runShowsOneTabPerPredicateOrTheSyntaxError() throws Exception
  {
    CodeEditor plsql = Editors.openPlsql("create or replace package body pk is\n  procedure a is begin null; end;\n"
        + "  procedure b is begin null; end;\nend;", 0, 0, null);
    // This is done before any run, so a parse exists for the program to match against.
    Editors.perform("oracle.dbtools.raptor.plsql.structure.OUTLINE", plsql);

    JTabbedPane results = run("procs: [p) subprg_body ;");
    assertEquals(1, results.getTabCount());
    assertEquals("procs", results.getTitleAt(0));
    // There are two rows, one for each of the procedures a and b.
    assertEquals(2, Gui.all(results.getComponentAt(0), JTable.class).get(0).getRowCount());

    // This is the same program without its closing semicolon.
    results = run("procs: [p) subprg_body");
    assertEquals("Error", results.getTitleAt(0));
    assertTrue(((JLabel) Gui.all(results.getComponentAt(0), JLabel.class).get(0)).getText().contains("Arbori syntax error"));
  }

  /** Opens the program in an Arbori editor and presses its Run button; returns its result tabs once filled. */
  private static JTabbedPane run(String program) throws Exception
  {
    File f = File.createTempFile("lang", ".arbori");
    f.deleteOnExit();
    Files.write(f.toPath(), program.getBytes(StandardCharsets.UTF_8));
    // The node is built from the file's URL, which lets the editor manager open it in the Arbori
    // editor.
    ArboriNode node = new ArboriNode(f.toURI().toURL());
    Editor ed = Gui.onEdt(() -> EditorManager.getEditorManager().openEditor(new OpenEditorOptions(new Context(node))));
    // The results pane is fetched before the click so that the wait below can poll it.
    JTabbedPane tabs = Gui.onEdt(() -> Gui.all(ed.getGUI(), JTabbedPane.class).get(0));
    Gui.onEdt(() -> {
      Gui.all(Gui.all(ed.getGUI(), ArboriToolbar.class).get(0), JButton.class).get(0).doClick();
      return null;
    });
    // The wait ends as soon as any tab appears, whether it holds results or the error.
    Gui.until("results", () -> tabs.getTabCount() > 0);
    return tabs;
  }
}
