package oracle.dbtools.raptor.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.text.Highlighter;

import oracle.dbtools.raptor.refactor.ProcedureExtractor;
import oracle.dbtools.test.Editors;
import oracle.dbtools.test.Gui;
import oracle.ide.ceditor.CodeEditor;

import org.junit.jupiter.api.Test;

/** Refactorings of the PL/SQL editor (of a procedure: the program offers them for units, not anonymous blocks). */
class RefactorTest
{
  private static final String PREFIX = "oracle.dbtools.raptor.refactor.RefactorMenu.";

  /** Extract: the selected expression becomes a variable declared before the block. */
  @Test
  void extractsSelectedExpressionIntoVariable() throws Exception
  {
    String text = "create or replace procedure p is begin x := a*b+c; end;";
    CodeEditor ed = Editors.openPlsql(text, text.indexOf("a*b"), text.indexOf("+c"), null);
    Editors.performLater(PREFIX + "EXTRACT", ed);
    JDialog input = Gui.dialog(JDialog.class, "Extract Expression");
    Gui.onEdt(() -> Gui.find(input, JTextField.class).setText("ab"));
    Gui.press("Extract Expression", "OK");
    Gui.until("extracted", () -> !ed.getFocusedEditorPane().getText().equals(text));
    assertEquals("create or replace procedure p is \n   --refactored variable\n   ab number := a*b;\nbegin x := ab+c; end;", Editors.text(ed));
  }

  /**
   * Rename: every use of the local variable in its scope is linked for editing, not those of an inner one of the same
   * name; the name typed in one field goes to all of them on Enter, and Edit > Undo gives back the old name.
   */
  @Test
  void renameLinksUsesInScope() throws Exception
  {
    String text = "create or replace procedure p is v number; begin v := 1; declare v number; begin v := 2; end; v := 3; end;";
    int use = text.indexOf("v := 1");
    CodeEditor ed = Editors.openPlsql(text, use, use, null);
    Editors.perform(PREFIX + "RENAME_ID", ed);
    List<Integer> linked = new ArrayList<Integer>();
    for (Highlighter.Highlight h : ed.getFocusedEditorPane().getHighlighter().getHighlights())
    {
      linked.add(h.getStartOffset());
    }
    Collections.sort(linked);
    assertEquals(List.of(text.indexOf("v number"), use, text.indexOf("v := 3")), linked);
    Gui.onEdt(() -> {
      ed.getFocusedEditorPane().replaceSelection("w");
      ed.getFocusedEditorPane().invokeAction("insert-break");
      return null;
    });
    assertEquals("create or replace procedure p is w number; begin w := 1; declare v number; begin v := 2; end; w := 3; end;",
                 Editors.text(ed));
    Gui.perform(Gui.action("Edit.UNDO"), Editors.context(ed));
    assertEquals(text, Editors.text(ed));
    assertFalse(Gui.enabled(Gui.action("Edit.UNDO"), Editors.context(ed)));
  }

  /** Rename: the name typed in one field goes to all of them on Enter, also after the user clicks into another field. */
  @Test
  void renameKeepsTypedNameAfterClickIntoOtherField() throws Exception
  {
    String text = "create or replace procedure p is v number; begin v := 1; v := 2; end;";
    int use = text.indexOf("v := 1");
    CodeEditor ed = Editors.openPlsql(text, use, use, null);
    Editors.perform(PREFIX + "RENAME_ID", ed);
    Gui.onEdt(() -> {
      ed.getFocusedEditorPane().replaceSelection("w");
      ed.getFocusedEditorPane().setCaretPosition(text.indexOf("v := 2"));
      ed.getFocusedEditorPane().invokeAction("insert-break");
      return null;
    });
    assertEquals(text.replace("v ", "w "), Editors.text(ed));
  }

  /** Rename from a use written in other letter case than its declaration: the declaration and the use are renamed. */
  @Test
  void renameFromUseInOtherLetterCase() throws Exception
  {
    String text = "create or replace procedure p is v number; begin V := 1; end;";
    int use = text.indexOf("V := 1");
    CodeEditor ed = Editors.openPlsql(text, use, use, null);
    Editors.perform(PREFIX + "RENAME_ID", ed);
    Gui.onEdt(() -> {
      ed.getFocusedEditorPane().replaceSelection("w");
      ed.getFocusedEditorPane().invokeAction("insert-break");
      return null;
    });
    assertEquals("create or replace procedure p is w number; begin w := 1; end;", Editors.text(ed));
  }

  /** Inline: the call of a local procedure becomes its body (arguments in place of the parameters), the procedure goes. */
  @Test
  void inlinesLocalProcedureCall() throws Exception
  {
    String text = "create or replace procedure p is\n  procedure q(a number) is\n  begin\n    x := a;\n  end;\nbegin\n  q(1);\nend;";
    int call = text.indexOf("q(1)");
    CodeEditor ed = Editors.openPlsql(text, call, call, null);
    Editors.performLater(PREFIX + "INLINE_ID", ed);
    assertEquals("Replace 1 call(s) of q with its body?", Gui.press("Inline Procedure", "Yes"));
    Gui.until("inlined", () -> !ed.getFocusedEditorPane().getText().equals(text));
    String inlined = Editors.text(ed);
    assertTrue(inlined.contains("begin\nx := 1;") && !inlined.contains("procedure q") && !inlined.contains("q("), inlined);
  }

  /** Inline: only the parameter's own name becomes the argument, not the same letters inside other names. */
  @Test
  void inlineReplacesOnlyTheParameterName() throws Exception
  {
    String text = "create or replace procedure p is\n  procedure q(a number) is\n  begin\n    x := abs(a);\n  end;\nbegin\n  q(1);\nend;";
    int call = text.indexOf("q(1)");
    CodeEditor ed = Editors.openPlsql(text, call, call, null);
    Editors.performLater(PREFIX + "INLINE_ID", ed);
    Gui.press("Inline Procedure", "Yes");
    Gui.until("inlined", () -> !ed.getFocusedEditorPane().getText().equals(text));
    String inlined = Editors.text(ed);
    assertTrue(inlined.contains("x := abs(1);"), inlined);
  }

  /** The procedure extraction that the APEX refactoring calls without an editor: header, body and call of the new procedure. */
  @Test
  void extractsProcedureWithoutEditor() throws Exception
  {
    ProcedureExtractor.Pieces p = new ProcedureExtractor(null).extract("declare x number; begin x := 1; :P1_Y := x + 2; end;", "set y", "app", null);
    assertTrue(p.header.startsWith("procedure sety(p_P1_Y IN "), p.header);
    assertEquals(" as\n    x number;\nbegin\nx := 1; p_P1_Y := x + 2; \nend;\n", p.body);
    assertEquals("begin\napp.sety(p_P1_Y=>:P1_Y);\nend;\n", p.call);
  }

  /** The extraction without an editor: a bind typed INTEGER by its assignment becomes a parameter of the new procedure. */
  @Test
  void extractsProcedureWithIntegerBind() throws Exception
  {
    ProcedureExtractor.Pieces p = new ProcedureExtractor(null).extract("declare n INTEGER; begin n := 1; :P1_N := n; end;", "set n", "app", null);
    assertTrue(p.header.startsWith("procedure setn(p_P1_N IN "), p.header);
    assertEquals("begin\napp.setn(p_P1_N=>:P1_N);\nend;\n", p.call);
  }
}
