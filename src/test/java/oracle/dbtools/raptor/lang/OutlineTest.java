package oracle.dbtools.raptor.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.raptor.plsql.structure.OutlinePanel;
import oracle.dbtools.raptor.plsql.structure.OutlineWindow;
import oracle.ide.ceditor.CodeEditor;

import org.junit.jupiter.api.Test;

/** LANG-17: the Code Outline shows the parse of the PL/SQL editor; choosing a node moves the caret there. */
class OutlineTest
{
  @Test
  void outlineListsSubprogramsAndMovesCaret() throws Exception
  {
    String text = "create or replace package body pk is\n  procedure a is begin null; end;\n  procedure b is begin null; end;\nend;";
    CodeEditor ed = Editors.openPlsql(text, 0, 0, null);
    Editors.perform("oracle.dbtools.raptor.plsql.structure.OUTLINE", ed);
    OutlinePanel panel = (OutlinePanel) OutlineWindow.getInstance().getGUI();
    List<DefaultMutableTreeNode> subprograms = new ArrayList<DefaultMutableTreeNode>();
    Editors.until("outline", () -> {
      subprograms.clear();
      for (Enumeration<?> e = ((DefaultMutableTreeNode) panel.getModel().getRoot()).breadthFirstEnumeration(); e.hasMoreElements(); )
      {
        DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
        if (n.getUserObject() instanceof ParseNode && ((ParseNode) n.getUserObject()).contains("subprg_body"))
        {
          subprograms.add(n);
        }
      }
      return subprograms.size() == 2;
    });
    Editors.onEdt(() -> {
      JTree tree = panel.getTree();
      TreePath path = new TreePath(subprograms.get(1).getPath());
      tree.expandPath(path.getParentPath());
      tree.setSelectionPath(path);
      return null;
    });
    assertEquals(text.indexOf("procedure b"), (int) Editors.onEdt(() -> ed.getFocusedEditorPane().getSelectionStart()));
  }
}
