package oracle.dbtools.raptor.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;

import oracle.dbtools.test.Editors;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.ide.ceditor.CodeEditor;

import org.junit.jupiter.api.Test;

/** Go to Declaration. */
class DeclarationTest
{
  private static final String LOOKUP = "oracle.dbtools.parser.plsql.IdentifierDefinitionLookup.DEF_LOOKUP_ID";

  /** On a use of a local variable the caret goes to its declaration, which is selected. */
  @Test
  void localVariableSelectsDeclaration() throws Exception
  {
    String text = "create or replace procedure p is v number; begin v := 1; end;";
    int use = text.indexOf("v :=");
    CodeEditor ed = Editors.openPlsql(text, use, use, null);
    Editors.perform(LOOKUP, ed);
    assertEquals(text.indexOf("v number"), (int) Gui.onEdt(() -> ed.getFocusedEditorPane().getSelectionStart()));
    assertEquals(text.indexOf("v number") + 1, (int) Gui.onEdt(() -> ed.getFocusedEditorPane().getSelectionEnd()));
  }

  /** A call, as a statement or inside an expression, is looked up as a PL/SQL unit: an unknown one is reported. */
  @Test
  void callIsLookedUpAsPlsqlUnit() throws Exception
  {
    String conn = TestHost.addConnection("langdecl", "hr", "langdecl");
    String text = "create or replace procedure p is x number; begin no_proc(1); x := no_func(2) + 1; end;";
    for (String call : new String[] { "no_proc", "no_func" })
    {
      int at = text.indexOf(call) + 2;
      CodeEditor ed = Editors.openPlsql(text, at, at, conn);
      Editors.performLater(LOOKUP, ed);
      assertEquals("PL/SQL unit " + call.toUpperCase() + " does not exist", Gui.press(oracle.dbtools.parser.plsql.Messages.getString("DefinitionNotFound"), "OK"));
    }
  }
}
