package oracle.dbtools.raptor.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import oracle.dbtools.app.Obfuscator;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.refactor.ToggleJoins;
import oracle.dbtools.test.Editors;
import oracle.dbtools.test.Gui;
import oracle.ide.Context;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.controller.ContextMenu;

import org.junit.jupiter.api.Test;

/** The text refactorings of the PL/SQL editor. */
class TextRefactorTest
{
  private static final String PREFIX = "oracle.dbtools.raptor.refactor.RefactorMenu.";
  private static final String HEAD = "create or replace procedure p is\nbegin\n";

  /** Change Case rotates from the saved state: Initcap first, then upper case; only names change. */
  @Test
  void changeCaseRotates() throws Exception
  {
    DBConfig.getInstance().putString("CASECONVERTER_STATE", "NONE");
    CodeEditor ed = Editors.openPlsql(HEAD + "  x := 'abc' || my_var;\nend;", HEAD.length(), HEAD.length() + 24, null);
    Editors.perform(PREFIX + "CASE_ID", ed);
    assertEquals(HEAD + "  X := 'abc' || My_Var;\nend;", Editors.text(ed));
    Editors.perform(PREFIX + "CASE_ID", ed);
    assertEquals(HEAD + "  X := 'abc' || MY_VAR;\nend;", Editors.text(ed));
  }

  /** Surround with FOR and WHILE: the selected lines are indented into the loop, which takes their line's indentation. */
  @Test
  void surroundsLinesWithForLoop() throws Exception
  {
    CodeEditor ed = Editors.openPlsql(HEAD + "  x := 1;\nend;", HEAD.length(), HEAD.length() + 10, null);
    Editors.perform(PREFIX + "FOR_ID", ed);
    assertEquals(HEAD + "  FOR x IN 1..n LOOP\n     x := 1;\n  END LOOP;\nend;", Editors.text(ed));
    // a selection that ends inside its last line: the loop's end still goes on a line of its own
    String body = "  x := 1;\n  y := 2;";
    ed = Editors.openPlsql(HEAD + body + "\nend;", HEAD.length(), HEAD.length() + body.length(), null);
    Editors.perform(PREFIX + "WHILE_ID", ed);
    assertEquals(HEAD + "  WHILE condition LOOP\n     x := 1;\n     y := 2;\n  END LOOP;\nend;", Editors.text(ed));
    // a selection that starts after its line's leading spaces: wrapped as one from the line's start
    ed = Editors.openPlsql(HEAD + body + "\nend;", HEAD.length() + 2, HEAD.length() + body.length(), null);
    Editors.perform(PREFIX + "FOR_ID", ed);
    assertEquals(HEAD + "  FOR x IN 1..n LOOP\n     x := 1;\n     y := 2;\n  END LOOP;\nend;", Editors.text(ed));
  }

  /** Obfuscate: a local of an inner block that hides an outer one gets its own new name, and so do its uses. */
  @Test
  void obfuscateKeepsInnerVariableApart() throws Exception
  {
    String text = HEAD.replace("is\n", "is\n  v number := 1;\n") + "  declare\n    v number := 2;\n  begin\n    v := v + 1;\n  end;\n  v := v + 1;\nend;\n";
    String out = new Obfuscator(null).transform(text, LexerToken.parse(text), null);
    assertEquals("create or replace procedure p is O1X number := 1;\nbegin declare O2X number := 2;\nbegin O2X := O2X + 1;\nend;\n"
                 + "O1X := O1X + 1;\nend;\n", out);
  }

  /** Toggle Block Comment (on the editor's refactoring menu) wraps the selection, and a second toggle gives the text back. */
  @Test
  void blockCommentToggles() throws Exception
  {
    CodeEditor ed = Editors.openPlsql(HEAD + "  x := 1;\nend;", HEAD.length() + 2, HEAD.length() + 9, null);
    Gui.onEdt(() -> {
      Context ctx = Editors.context(ed);
      ctx.setEvent(new MouseEvent(ed.getFocusedEditorPane(), MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true));
      ContextMenu menu = ed.getContextMenu();
      menu.prepareShow(ctx);
      for (JMenuItem item : Gui.all(menu.getGUI(false), JMenuItem.class))
      {
        for (JMenuItem sub : item instanceof JMenu ? Gui.all(((JMenu) item).getPopupMenu(), JMenuItem.class) : List.<JMenuItem>of())
        {
          if ("Toggle Block Comment".equals(sub.getText()))
          {
            sub.doClick();
          }
        }
      }
      return null;
    });
    assertEquals(HEAD + "  /*x := 1;*/\nend;", Editors.text(ed));
    Editors.perform(PREFIX + "MLC_ID", ed);
    assertEquals(HEAD + "  x := 1;\nend;", Editors.text(ed));
  }

  /** Toggle Joins: a left join gets (+); one the old form would filter (ON on the kept table) or make ambiguous (USING) stays as it is. */
  @Test
  void toggleJoinsKeepsTheQueryMeaning() throws Exception
  {
    assertEquals("select e.ename, d.dname FROM emp e,\n     dept d\nWHERE e.deptno = d.deptno(+)",
                 toggleJoins("select e.ename, d.dname from emp e left join dept d on e.deptno = d.deptno"));
    String filtered = "select e.ename, d.dname from emp e left join dept d on e.deptno = d.deptno and e.sal > 100";
    assertEquals(filtered, toggleJoins(filtered));
    String using = "select deptno, e.ename from emp e join dept d using (deptno)";
    assertEquals(using, toggleJoins(using));
  }

  private static String toggleJoins(String sql) throws Exception
  {
    CodeEditor ed = Editors.open(sql, 0, sql.length());
    Gui.onEdt(() -> ToggleJoins.convert(ed.getFocusedEditorPane(), null));
    Gui.settle();
    Gui.settle();
    return Editors.text(ed);
  }
}
