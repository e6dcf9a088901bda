package oracle.dbtools.raptor.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import oracle.dbtools.parser.plsql.SuggestedItem;
import oracle.dbtools.parser.plsql.SuggestedItemHelper;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.templates.CodeTemplateUtil;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Editors;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.ide.boot.Worksheet;
import oracle.ide.ceditor.CodeEditor;
import oracle.javatools.editor.insight.ListInsightData;
import oracle.javatools.editor.insight.ListInsightView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Code completion in the PL/SQL editor offers the dictionary's names and puts the chosen one in the text. */
class CompletionTest
{
  private static String s_conn;

  @BeforeAll
  static void tables() throws Exception
  {
    s_conn = TestHost.addConnection("langinsight", "hr", "langinsight");
    Connection c = Connections.getInstance().getConnection(s_conn);
    try (Statement s = c.createStatement())
    {
      Db.execute(s, "create table emp (empno number, ename varchar2(10))");
      Db.execute(s, "create table dept (deptno number)");
    }
  }

  /** After "alias." the columns of the aliased table; the chosen one goes in at the caret. */
  @Test
  void columnsOfAliasedTable() throws Exception
  {
    String head = "create or replace procedure p is begin for r in (select * from emp e where e.";
    String tail = "\n) loop null; end loop; end;";
    ListInsightData data = complete(head, tail);
    assertEquals(List.of("empno", "ename"), items(data));
    Gui.onEdt(() -> data.complete(data.getData()[1]));
    assertEquals(head + "ename" + tail, Editors.text(ed));
  }

  /** A worksheet on the connection completes the same way. */
  @Test
  void worksheetCompletesColumns() throws Exception
  {
    String head = "select * from emp e where e.";
    ed = Gui.onEdt(() -> (CodeEditor) Worksheet.openNewEditor(head, s_conn));
    Gui.onEdt(() -> {
      ed.getFocusedEditorPane().setCaretPosition(head.length());
      return null;
    });
    assertEquals(List.of("empno", "ename"), items(shown()));
  }

  /** A table name prefix: the choice replaces the prefix. */
  @Test
  void tableNamePrefixIsCompleted() throws Exception
  {
    String head = "create or replace procedure p is begin for r in (select * from de";
    String tail = "\n) loop null; end loop; end;";
    ListInsightData data = complete(head, tail);
    assertEquals(List.of("dept"), items(data));
    Gui.onEdt(() -> data.complete(data.getData()[0]));
    assertEquals(head.substring(0, head.length() - 2) + "dept" + tail, Editors.text(ed));
  }

  /** With auto-replace on, a template's id typed and followed by a space becomes the template's text; the caret follows the space. */
  @Test
  void templateIdIsReplacedWhenTyped() throws Exception
  {
    DefaultTableModel templates = new DefaultTableModel(new Object[] { "Id", "Template" }, 0);
    templates.addRow(new Object[] { "nl", "null;" });
    CodeTemplateUtil.save(templates);
    DBConfig.getInstance().putBoolean("TEMPLATES_AUTOREPLACE", true);
    try
    {
      String head = "create or replace procedure p is begin ";
      ed = Editors.openPlsql(head + "\nend;", head.length(), head.length(), null);
      Editors.type(ed, head.length(), "nl ");
      Gui.until("replaced", () -> ed.getFocusedEditorPane().getText().contains("null;"));
      assertEquals(head + "null; \nend;", Editors.text(ed));
      assertEquals(head.length() + "null; ".length(), (int) Gui.onEdt(() -> ed.getFocusedEditorPane().getCaretPosition()));

      // a letter typed inside a word replaces no id, not the text's last one either
      ed = Editors.openPlsql(head + "\nend;\nnl", 20, 20, null);
      boolean[] parsed = new boolean[1];
      ((PlSqlNode) ed.getContext().getNode()).getParser().addParserEventListener(p -> parsed[0] |= p.text.contains("prxocedure"));
      Editors.type(ed, 20, "x");
      Gui.until("parsed", () -> parsed[0]);
      assertEquals("create or replace prxocedure p is begin \nend;\nnl", Editors.text(ed));
    }
    finally
    {
      DBConfig.getInstance().putBoolean("TEMPLATES_AUTOREPLACE", false);
      // the template would be offered among the other tests' completions, also when they run again
      CodeTemplateUtil.save(new DefaultTableModel(new Object[] { "Id", "Template" }, 0));
    }
  }

  /** The formatting helper gives an argument entry the text that the entry formats itself. */
  @Test
  void helperFormatsTheEntry()
  {
    SuggestedItem item = new SuggestedItem("ARGUMENT", null, "a number, b date");
    assertEquals(item.format(), new SuggestedItemHelper().format(item, "ARGUMENT"));
  }

  private static CodeEditor ed;

  /** What the editor's completion offers between the two parts of the text (its completion action, as Ctrl+Space runs it). */
  private static ListInsightData complete(String head, String tail) throws Exception
  {
    ed = Editors.openPlsql(head + tail, head.length(), head.length(), s_conn);
    return shown();
  }

  private static ListInsightData shown() throws Exception
  {
    Gui.onEdt(() -> {
      ed.getFocusedEditorPane().invokeAction("completion-insight");
      return null;
    });
    ListInsightView[] shown = new ListInsightView[1];
    Gui.until("completion list", () -> {
      for (Window w : Window.getWindows())
      {
        for (ListInsightView v : Gui.all(w, ListInsightView.class))
        {
          shown[0] = v.isShowing() ? v : shown[0];
        }
      }
      return shown[0] != null;
    });
    // the popup closes (Escape) once its choices are read
    return Gui.onEdt(() -> {
      ListInsightData data = shown[0].getInsightData();
      shown[0].getActionMap().get("insight-hide").actionPerformed(null);
      return data;
    });
  }

  private static List<String> items(ListInsightData data)
  {
    List<String> ret = new ArrayList<String>();
    for (Object o : data.getData())
    {
      ret.add(String.valueOf(o).replaceAll("<[^>]*>", ""));
    }
    return ret;
  }
}
