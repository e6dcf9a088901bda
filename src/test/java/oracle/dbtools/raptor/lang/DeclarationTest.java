package oracle.dbtools.raptor.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;

import oracle.ide.ceditor.CodeEditor;

import org.junit.jupiter.api.Test;

/** LANG-6: Go to Declaration. */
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
    assertEquals(text.indexOf("v number"), (int) Editors.onEdt(() -> ed.getFocusedEditorPane().getSelectionStart()));
    assertEquals(text.indexOf("v number") + 1, (int) Editors.onEdt(() -> ed.getFocusedEditorPane().getSelectionEnd()));
  }
}
