package oracle.dbtools.raptor.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import oracle.dbtools.test.Editors;
import oracle.dbtools.test.Gui;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.controller.IdeAction;

import org.junit.jupiter.api.Test;

/** Format in the code editor (the whole text or the selection), one undoable edit. */
class FormatTest
{
  private static final String FORMAT = "oracle.dbtools.format.FormatterMenu.FORMAT_ID";

  /** Edit > Undo gives back the text as it was; it is off while the editor has nothing to undo, and after typing. */
  @Test
  void formatsWholeTextAsOneUndoableEdit() throws Exception
  {
    String sql = "select a,b from t where x=1 and y=2";
    CodeEditor ed = Editors.open(sql, 0, 0);
    IdeAction undo = Gui.action("Edit.UNDO");
    assertFalse(Gui.enabled(undo, Editors.context(ed)));
    assertTrue(Editors.perform(FORMAT, ed));
    Gui.until("formatted", () -> !ed.getFocusedEditorPane().getText().equals(sql));
    assertEquals("SELECT\n   a,\n   b\nFROM t\nWHERE x = 1\n   AND y = 2", Editors.text(ed));
    assertTrue(Gui.enabled(undo, Editors.context(ed)));
    Gui.perform(undo, Editors.context(ed));
    assertEquals(sql, Editors.text(ed));
    assertFalse(Gui.enabled(undo, Editors.context(ed)));
    assertTrue(Editors.perform(FORMAT, ed));
    Gui.until("formatted", () -> !ed.getFocusedEditorPane().getText().equals(sql));
    Editors.type(ed, 0, "qq ");
    assertFalse(Gui.enabled(undo, Editors.context(ed)));
  }

  /** Only the selection is replaced, and the caret stays at the end of the formatted selection. */
  @Test
  void formatsSelectionAndKeepsCaretInIt() throws Exception
  {
    String head = "-- first\n";
    String sql = head + "select a from t where x=1\n";
    CodeEditor ed = Editors.open(sql, head.length(), sql.length() - 1);
    assertTrue(Editors.perform(FORMAT, ed));
    Gui.until("formatted", () -> !ed.getFocusedEditorPane().getText().equals(sql));
    String formatted = "SELECT\n   a\nFROM t\nWHERE x = 1";
    assertEquals(head + formatted + "\n", Editors.text(ed));
    assertEquals(head.length() + formatted.length(), (int) Gui.onEdt(() -> ed.getFocusedEditorPane().getCaretPosition()));
  }

  /** An ELSIF branch and a second WHEN branch stay at the level of their IF or CASE; the code after END IF is back at the block's level. */
  @Test
  void branchesKeepTheirLevel() throws Exception
  {
    String sql = "begin if a = 1 then x := 1; elsif a = 2 then x := 2; end if; "
                 + "case when a = 1 then x := 1; when a = 2 then x := 2; end case; y := 5; end;";
    CodeEditor ed = Editors.open(sql, 0, 0);
    assertTrue(Editors.perform(FORMAT, ed));
    Gui.until("formatted", () -> !ed.getFocusedEditorPane().getText().equals(sql));
    assertEquals("BEGIN\n   IF a = 1 THEN\n      x := 1;\n   ELSIF a = 2 THEN\n      x := 2;\n   END IF;\n"
                 + "   CASE WHEN a = 1 THEN\n      x := 1;\n   WHEN a = 2 THEN\n      x := 2;\n   END CASE;\n"
                 + "   y := 5;\nEND;", Editors.text(ed));
  }

  /** Text that does not parse gets a syntax error marker, and the caret goes there. */
  @Test
  void syntaxErrorIsMarked() throws Exception
  {
    String sql = "select from where";
    CodeEditor ed = Editors.open(sql, 0, 0);
    Editors.perform(FORMAT, ed);
    Gui.until("formatted", () -> !ed.getFocusedEditorPane().getText().equals(sql));
    String text = Editors.text(ed);
    assertTrue(text.indexOf("/*** Syntax Error at line 1") > 0, text);
    assertEquals(text.indexOf("/*** Syntax Error"), (int) Gui.onEdt(() -> ed.getFocusedEditorPane().getCaretPosition()));
  }
}
