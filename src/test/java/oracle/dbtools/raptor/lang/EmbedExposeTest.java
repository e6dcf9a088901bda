package oracle.dbtools.raptor.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JComboBox;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.test.Editors;
import oracle.dbtools.test.Gui;
import oracle.ide.Ide;
import oracle.ide.ceditor.CodeEditor;

import org.junit.jupiter.api.Test;

/** Embed / Expose SQL: SQL becomes a string literal of the chosen language; code gives back its SQL. */
class EmbedExposeTest
{
  private static final String EMBED_EXPOSE = "oracle.dbtools.format.FormatterMenu.FORMAT_POPUP_ID";

  /** The literal of each language; Expose SQL of the Java and the Python one gives back the lines as they were. */
  @Test
  void embedsSqlAsJavaPythonAndPlsqlLiteral() throws Exception
  {
    CodeEditor java = embed(0);
    assertEquals("String sql = \"select *\\n\"+\n\"from dept\";", Editors.text(java));
    CodeEditor python = embed(1);
    assertEquals("sql = (\"select *\\n\"\n\"from dept\")", Editors.text(python));
    assertEquals("sql varchar2(4000) := 'select * '|| chr(10)  || \n'from dept';", Editors.text(embed(2)));
    for (CodeEditor ed : List.of(java, python))
    {
      Editors.perform(EMBED_EXPOSE, ed);
      assertEquals("select *\nfrom dept", Editors.text(ed));
    }
  }

  /** Quotes of the SQL are escaped in the literal: doubled in PL/SQL, with a backslash in Java. */
  @Test
  void escapesQuotesOfTheSql() throws Exception
  {
    String sql = "select 'a' \"X\" from dept";
    assertEquals("String sql = \"select 'a' \\\"X\\\" from dept\";", Editors.text(embed(0, sql)));
    assertEquals("sql varchar2(4000) := 'select ''a'' \"X\" from dept';", Editors.text(embed(2, sql)));
  }

  /** Code that is not SQL is exposed at once: its string literals joined; Ctrl+Z gives back the code. */
  @Test
  void exposesSqlOfJavaLiterals() throws Exception
  {
    String code = "String s = \"select *\" + \" from dept\";";
    CodeEditor ed = Editors.open(code, 0, 0);
    Editors.perform(EMBED_EXPOSE, ed);
    assertEquals("select * from dept", Editors.text(ed));
    Gui.onEdt(() -> {
      // the program shows its main window (the host test start does not): a key reaches only a showing editor
      Ide.getMainWindow().setVisible(true);
      ed.getFocusedEditorPane().dispatchEvent(new KeyEvent(ed.getFocusedEditorPane(), KeyEvent.KEY_PRESSED,
        System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_Z, KeyEvent.CHAR_UNDEFINED));
    });
    assertEquals(code, Editors.text(ed));
  }

  private static CodeEditor embed(int language) throws Exception
  {
    return embed(language, "select *\nfrom dept");
  }

  private static CodeEditor embed(int language, String sql) throws Exception
  {
    CodeEditor ed = Editors.open(sql, 0, 0);
    Editors.performLater(EMBED_EXPOSE, ed);
    JEWTDialog dlg = Gui.dialog(JEWTDialog.class, "Embed or Expose SQL");
    Gui.onEdt(() -> {
      @SuppressWarnings("rawtypes")
      List<JComboBox> combos = Gui.all(dlg, JComboBox.class);
      combos.get(0).setSelectedIndex(0); // the editor
      combos.get(1).setSelectedIndex(language);
      dlg.getButton(JEWTDialog.BUTTON_OK).doClick();
      return null;
    });
    Gui.until("embedded", () -> !ed.getFocusedEditorPane().getText().startsWith("select"));
    return ed;
  }
}
