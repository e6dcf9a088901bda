package oracle.dbtools.raptor.lang;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.Highlighter;

import oracle.dbtools.raptor.phighlight.HighlightEditorPlugin;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Editors;
import oracle.dbtools.test.Gui;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.hover.Hover;
import oracle.ide.hover.HoverFlavor;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.ui.infotip.InfoTipHover;

import org.junit.jupiter.api.Test;

/** The PL/SQL editor's live advisories are underlined in the text, and their hover offers the fix. */
class AdvisoryTest
{
  @Test
  void smartQuotesAreMarkedAndFixed() throws Exception
  {
    String text = "create or replace procedure p is begin dbms_output.put_line(\u2018x\u2019); end;";
    CodeEditor ed = Editors.openPlsql(text, 0, 0, null);
    int q = text.indexOf('\u2018');
    Editors.type(ed, text.length(), "\n");
    List<String> marks = marks(ed, q + "-" + (q + 1));
    assertTrue(marks.contains((q + 2) + "-" + (q + 3)), marks.toString());
    fix(ed, q, "'");
    assertTrue(Editors.text(ed).contains("put_line('x\u2019)"), Editors.text(ed));
  }

  /** A select list with an aggregate and a plain column and no GROUP BY: the fix adds it. */
  @Test
  void missingGroupByIsAdded() throws Exception
  {
    String text = "create or replace procedure p is a number; n number; begin select deptno, count(*) into a, n from emp; end;";
    CodeEditor ed = Editors.openPlsql(text, 0, 0, null);
    Editors.type(ed, text.length(), "\n");
    int at = text.indexOf("deptno");
    marks(ed, null);
    fix(ed, at, "deptno");
    assertTrue(Editors.text(ed).contains("from emp group by deptno;"), Editors.text(ed));
  }

  /** Two star queries over the same tables under other aliases: the tip of the second offers its columns under its own aliases. */
  @Test
  void starExpansionKeepsEachQuerysAliases() throws Exception
  {
    String q = Db.oracle("lang_star", "staru", "langstar");
    Db.open(q);
    Db.sql(q, "create table emp (empno number, deptno number)", "create table dept (deptno number, dname varchar2(14))");
    String text = "create or replace procedure p is begin\n"
        + "  for r in (select * from emp e, dept d where e.deptno = d.deptno) loop null; end loop;\n"
        + "  for r in (select * from emp a, dept b where a.deptno = b.deptno) loop null; end loop;\nend;";
    CodeEditor ed = Editors.openPlsql(text, 0, 0, q);
    Editors.type(ed, text.length(), "\n");
    int star = text.lastIndexOf('*');
    String offered = Gui.until("star tip", () -> {
      for (JLabel l : Gui.all(tip(ed, star), JLabel.class))
      {
        if (l.getText() != null && l.getText().contains("EMPNO"))
        {
          return l.getText();
        }
      }
      return null;
    });
    assertTrue(offered.contains("a.EMPNO") && !offered.contains("e.EMPNO"), offered);
  }

  /** Waits for the underlines; with a wanted one, until it is there. */
  private static List<String> marks(CodeEditor ed, String wanted) throws Exception
  {
    List<String> marks = new ArrayList<String>();
    Gui.until("marks", () -> {
      marks.clear();
      for (Highlighter.Highlight h : ed.getFocusedEditorPane().getHighlighter().getHighlights())
      {
        marks.add(h.getStartOffset() + "-" + h.getEndOffset());
      }
      return wanted == null ? !marks.isEmpty() : marks.contains(wanted);
    });
    return marks;
  }

  /** Hovers the mouse over the offset (the left edge of its character); the content of the tip shown, or null. */
  private static Component tip(CodeEditor ed, int offset) throws Exception
  {
    return Gui.onEdt(() -> {
      BasicEditorPane pane = ed.getFocusedEditorPane();
      Rectangle r = pane.modelToView(offset);
      Point p = new Point(r.x, r.y + r.height / 2);
      SwingUtilities.convertPointToScreen(p, pane);
      Hover hover = HighlightEditorPlugin.highlights.get(pane).hover(pane, p, List.of(HoverFlavor.getFlavor("errors")));
      return hover == null ? null : ((InfoTipHover) hover).getContent().getComponent();
    });
  }

  /** Hovers the mouse over the offset (the left edge of its character) and presses the fix button (labelled by the replacement) of the tip. */
  private static void fix(CodeEditor ed, int offset, String button) throws Exception
  {
    Gui.until("fix " + button, () -> {
      BasicEditorPane pane = ed.getFocusedEditorPane();
      try
      {
        Rectangle r = pane.modelToView(offset);
        Point p = new Point(r.x, r.y + r.height / 2);
        SwingUtilities.convertPointToScreen(p, pane);
        Hover hover = HighlightEditorPlugin.highlights.get(pane).hover(pane, p, List.of(HoverFlavor.getFlavor("errors")));
        if (hover == null)
        {
          return false;
        }
        for (JButton b : Gui.all(((InfoTipHover) hover).getContent().getComponent(), JButton.class))
        {
          if (button.equals(b.getText()))
          {
            b.doClick();
            return true;
          }
        }
        return false;
      }
      catch (Exception e)
      {
        throw new IllegalStateException(e);
      }
    });
  }
}
