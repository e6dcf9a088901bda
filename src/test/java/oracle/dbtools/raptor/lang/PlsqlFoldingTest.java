/*
 * Checks the folds that the PL/SQL editor's folding plugin builds. Each test opens a package body
 * and finds the PlSqlFoldingPlugin among the pane's property change listeners. It then waits until
 * that plugin's folding model root has a child, lists every descendant block as start-end:title,
 * and checks the list.
 */
package oracle.dbtools.raptor.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.plsql.folding.PlSqlFoldingPlugin;
import oracle.dbtools.raptor.plsql.folding.TypedFoldingBlock;
import oracle.dbtools.test.Editors;
import oracle.dbtools.test.Gui;
import oracle.ide.ceditor.CodeEditor;
import oracle.javatools.editor.BasicEditorPane;

import org.junit.jupiter.api.Test;

/** The PL/SQL editor's plugins (registered PlSqlPluginsFactory) fold long subprograms after each background parse. */
class PlsqlFoldingTest
{
  /**
   * Spans five lines, over the three-line limit, so it should fold.
   */
  private static final String LONG = "  procedure a is\n  begin\n    x := 1;\n    x := 2;\n  end;\n";
  /**
   * Spans only two lines, so it should not fold.
   */
  private static final String SHORT = "  procedure b is begin\n    null; end;\n";

  /** The subprogram over three lines gets a fold titled by its first line; the two-line one gets none. */
  @Test
  void longSubprogramsFold() throws Exception
  {
    // 36 plus 12 characters, so head.length() is 48.
    String head = "create or replace package body k is\n  x number;\n";
    String text = head + LONG + SHORT + "end;\n";
    CodeEditor editor = Editors.openPlsql(text, 0, 0, null);
    BasicEditorPane pane = editor.getFocusedEditorPane();
    PlSqlFoldingPlugin plugin = null;
    for (PropertyChangeListener l : pane.getPropertyChangeListeners())
    {
      if (l instanceof PlSqlFoldingPlugin)
      {
        plugin = (PlSqlFoldingPlugin) l;
      }
    }
    // An effectively final copy, so the lambda below can use it.
    PlSqlFoldingPlugin folding = plugin;
    Gui.until("folds", () -> folding.getModel().getRoot().getChildren().hasNext());
    List<String> folds = new ArrayList<String>();
    for (TypedFoldingBlock b : ((TypedFoldingBlock) folding.getModel().getRoot()).descendants())
    {
      folds.add(b.getStartOffset() + "-" + b.getEndOffset() + ":" + b.getReplacementText());
    }
    // LONG starts with two spaces, so procedure a starts at 48 + 2 = 50. LONG is 56 characters, so
    // its fold ends at 48 + 56 - 1 = 103, the newline after "end;".
    int a = head.length() + 2;
    assertTrue(folds.contains(a + "-" + ((head + LONG).length() - 1) + ":procedure a is..."), folds.toString());
    // The package body's own fold runs from 0 to the final newline of the text and is titled by
    // its first line.
    assertTrue(folds.contains("0-" + (text.length() - 1) + ":create or replace package body k is..."), folds.toString());
    // No fold title names procedure b, because SHORT spans only two lines.
    assertFalse(folds.stream().anyMatch(f -> f.contains("procedure b")), folds.toString());
  }

  /** A run of four one-line comments folds once, not once for each comment after the second. */
  @Test
  void commentRunFoldsOnce() throws Exception
  {
    // Four consecutive comment lines; exactly one fold title may begin with the first comment.
    String text = "create or replace package body k is\n  -- a\n  -- b\n  -- c\n  -- d\n" + LONG + "end;\n";
    List<String> folds = folds(text);
    assertEquals(1, folds.stream().filter(f -> f.contains(":-- a")).count(), folds.toString());
  }

  /** The folds of the text once the editor has parsed it: start-end:title. */
  private static List<String> folds(String text) throws Exception
  {
    CodeEditor editor = Editors.openPlsql(text, 0, 0, null);
    BasicEditorPane pane = editor.getFocusedEditorPane();
    PlSqlFoldingPlugin plugin = null;
    for (PropertyChangeListener l : pane.getPropertyChangeListeners())
    {
      if (l instanceof PlSqlFoldingPlugin)
      {
        plugin = (PlSqlFoldingPlugin) l;
      }
    }
    PlSqlFoldingPlugin folding = plugin;
    Gui.until("folds", () -> folding.getModel().getRoot().getChildren().hasNext());
    List<String> folds = new ArrayList<String>();
    for (TypedFoldingBlock b : ((TypedFoldingBlock) folding.getModel().getRoot()).descendants())
    {
      folds.add(b.getStartOffset() + "-" + b.getEndOffset() + ":" + b.getReplacementText());
    }
    return folds;
  }
}
