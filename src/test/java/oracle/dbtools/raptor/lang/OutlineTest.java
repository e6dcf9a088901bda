/*
 * Drives the Code Outline window from PL/SQL editors and reads back its Swing tree model. Each
 * test opens text with Editors.openPlsql, runs the OUTLINE action, then polls the OutlinePanel's
 * root with Gui.until, because the tree is not ready when the action returns. Each poll clears its
 * list and rebuilds it, so a partly built tree leaves nothing behind. The first test reads
 * ParseNode user objects. The others lower the shared PARSER_THRESHOLD setting to 20 so that the
 * tree holds Member objects instead, and they put the old value back in finally because DBConfig
 * outlives the test.
 */
package oracle.dbtools.raptor.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.navigator.plsql.Member;
import oracle.dbtools.raptor.plsql.structure.OutlinePanel;
import oracle.dbtools.raptor.plsql.structure.OutlineWindow;
import oracle.dbtools.test.Editors;
import oracle.dbtools.test.Gui;
import oracle.ide.ceditor.CodeEditor;

import org.junit.jupiter.api.Test;

/** The Code Outline shows the parse of the PL/SQL editor; choosing a node moves the caret there. */
class OutlineTest
{
  @Test
  void outlineListsSubprogramsAndMovesCaret() throws Exception
  {
    // Two procedures, a and b, so exactly two nodes should carry the subprg_body symbol once the
    // outline is complete.
    String text = "create or replace package body pk is\n  procedure a is begin null; end;\n  procedure b is begin null; end;\nend;";
    CodeEditor ed = Editors.openPlsql(text, 0, 0, null);
    Editors.perform("oracle.dbtools.raptor.plsql.structure.OUTLINE", ed);
    OutlinePanel panel = (OutlinePanel) OutlineWindow.getInstance().getGUI();
    List<DefaultMutableTreeNode> subprograms = new ArrayList<DefaultMutableTreeNode>();
    // Clearing first matters: a poll that sees only one body must not leave it behind to be
    // counted again by the next poll.
    Gui.until("outline", () -> {
      subprograms.clear();
      for (Enumeration<?> e = ((DefaultMutableTreeNode) panel.getModel().getRoot()).breadthFirstEnumeration(); e.hasMoreElements(); )
      {
        DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
        // Only parse nodes are checked; other user objects in the tree, such as labels, are
        // skipped by the instanceof test.
        if (n.getUserObject() instanceof ParseNode && ((ParseNode) n.getUserObject()).contains("subprg_body"))
        {
          subprograms.add(n);
        }
      }
      return subprograms.size() == 2;
    });
    // The tree is changed on the event thread. The parent path is expanded so the row for b can be
    // shown, and selecting that row is what moves the editor's caret.
    Gui.onEdt(() -> {
      JTree tree = panel.getTree();
      TreePath path = new TreePath(subprograms.get(1).getPath());
      tree.expandPath(path.getParentPath());
      tree.setSelectionPath(path);
      return null;
    });
    // The selection in the editor starts where the text of procedure b starts, not at the start of
    // its line.
    assertEquals(text.indexOf("procedure b"), (int) Gui.onEdt(() -> ed.getFocusedEditorPane().getSelectionStart()));
  }

  /** Past the parser threshold the outline lists a package's members: data (variables, constants, exceptions, cursors, types) and subprograms. */
  @Test
  void outlineListsPackageMembersPastThreshold() throws Exception
  {
    // Seven members in declaration order: a variable, a constant, an exception, a cursor, a type,
    // a procedure and a second variable. The package itself is also a Member and is filtered out
    // below.
    String text = "create or replace package pk3 as\n  v_cnt number;\n  c_max constant number := 10;\n  e_bad exception;\n"
        + "  cursor c1 is select * from dual;\n  type t_tab is table of number;\n  procedure p(a number);\n  v_last date;\nend;";
    // Saved so the finally block can restore the setting for later tests.
    int threshold = DBConfig.getInstance().getInt("PARSER_THRESHOLD");
    DBConfig.getInstance().putInt("PARSER_THRESHOLD", 20);
    try
    {
      CodeEditor ed = Editors.openPlsql(text, 0, 0, null);
      Editors.perform("oracle.dbtools.raptor.plsql.structure.OUTLINE", ed);
      OutlinePanel panel = (OutlinePanel) OutlineWindow.getInstance().getGUI();
      List<String> members = new ArrayList<String>();
      Gui.until("outline", () -> {
        members.clear();
        for (Enumeration<?> e = ((DefaultMutableTreeNode) panel.getModel().getRoot()).breadthFirstEnumeration(); e.hasMoreElements(); )
        {
          Object o = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
          // Skips members without a name and the package's own entry; the name is compared
          // ignoring case.
          if (o instanceof Member && ((Member) o).name != null && !((Member) o).name.equalsIgnoreCase("pk3"))
          {
            members.add(((Member) o).name + " " + ((Member) o).type);
          }
        }
        // Waiting for exactly seven makes sure the later assert sees the full list, not a partial
        // tree.
        return members.size() == 7;
      });
      // Variables show their declared datatype (NUMBER, DATE), while the other members show their
      // kind.
      assertEquals(List.of("v_cnt NUMBER", "c_max NUMBER", "e_bad EXCEPTION", "c1 CURSOR", "t_tab TYPE", "p PROCEDURE", "v_last DATE"), members);
    }
    finally
    {
      DBConfig.getInstance().putInt("PARSER_THRESHOLD", threshold);
    }
  }

  /** Past the parser threshold a subprogram nested two deep is listed under the subprogram that directly encloses it. */
  @Test
  void nestedSubprogramGoesUnderItsNearestEnclosingOne() throws Exception
  {
    String text = "create or replace package body pk5 as\n  procedure outer_p is\n    procedure mid_p is\n"
        + "      procedure inner_p is begin null; end;\n    begin inner_p; end;\n  begin mid_p; end;\nend;";
    // Waits for all three procedures. outer_p's parent is the root, so it maps to null.
    Map<String, String> parents = pastThreshold(text, m -> m.size() == 3);
    assertEquals("mid_p", parents.get("inner_p"), parents.toString());
    assertEquals("outer_p", parents.get("mid_p"), parents.toString());
  }

  /** Past the parser threshold an anonymous block has no members: the outline of the editor before it gives way to an empty one. */
  @Test
  void blockWithoutMembersEmptiesTheOutline() throws Exception
  {
    // The first call leaves an outline that shows a package, so the second call proves that this
    // outline is replaced rather than kept.
    pastThreshold("create or replace package pk6 as\n  procedure p(a number);\n  procedure q(b number);\nend;", m -> m.containsKey("q"));
    // The ten null statements take the block past 20 tokens: begin, ten pairs of null and a
    // semicolon, then end and a semicolon make 23 words and semicolons.
    pastThreshold("begin\n  null;\n  null;\n  null;\n  null;\n  null;\n  null;\n  null;\n  null;\n  null;\nend;", Map::isEmpty);
  }

  /**
   * Opens the text in a PL/SQL editor with the parser threshold at 20 tokens and shows its outline; waits until the
   * outline's members (name to the name of the member it is listed under, or null) satisfy the condition.
   */
  private static Map<String, String> pastThreshold(String text, Predicate<Map<String, String>> shown) throws Exception
  {
    int threshold = DBConfig.getInstance().getInt("PARSER_THRESHOLD");
    DBConfig.getInstance().putInt("PARSER_THRESHOLD", 20);
    try
    {
      CodeEditor ed = Editors.openPlsql(text, 0, 0, null);
      Editors.perform("oracle.dbtools.raptor.plsql.structure.OUTLINE", ed);
      OutlinePanel panel = (OutlinePanel) OutlineWindow.getInstance().getGUI();
      Map<String, String> members = new HashMap<String, String>();
      Gui.until("outline", () -> {
        members.clear();
        // The root's user object is compared by identity so the root is not counted as a member of
        // itself.
        Object root = ((DefaultMutableTreeNode) panel.getModel().getRoot()).getUserObject();
        for (Enumeration<?> e = ((DefaultMutableTreeNode) panel.getModel().getRoot()).breadthFirstEnumeration(); e.hasMoreElements(); )
        {
          DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
          // The root node has no parent, so null stands for "no enclosing node".
          Object parent = n.getParent() == null ? null : ((DefaultMutableTreeNode) n.getParent()).getUserObject();
          if (n.getUserObject() != root && n.getUserObject() instanceof Member)
          {
            // A member directly under the root maps to null; otherwise it maps to the enclosing
            // member's name, for example inner_p to mid_p.
            members.put(((Member) n.getUserObject()).name, parent instanceof Member && parent != root ? ((Member) parent).name : null);
          }
        }
        // While the root is still a ParseNode the outline is showing a full parse, so the wait
        // goes on whatever the predicate says.
        return !(root instanceof ParseNode) && shown.test(members);
      });
      return members;
    }
    finally
    {
      DBConfig.getInstance().putInt("PARSER_THRESHOLD", threshold);
    }
  }
}
