/*
 * Runs SQL Patrol on a two-statement SQL editor and reads the findings back from the Compiler
 * log's tree. The poll looks for the top-level node whose label equals the editor file's platform
 * path and collects the labels of its children. The wait ends as soon as any finding is there.
 */
package oracle.dbtools.raptor.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dbtools.raptor.navigator.plsql.PlSqlCompilerPage;
import oracle.dbtools.test.Editors;
import oracle.dbtools.test.Gui;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.net.URLFileSystem;
import oracle.jdeveloper.compiler.CompilerPage;

import org.junit.jupiter.api.Test;

/** SQL Patrol puts the findings of the SQL checks in the Compiler log, one line each. */
class PatrolTest
{
  @Test
  void patrolOfSqlFileLogsEachFinding() throws Exception
  {
    // The DELETE has no WHERE clause and the SELECT uses *, so each gives one finding. Positions
    // count lines and columns from zero: "select " is 7 characters, so the * sits at (1,7).
    CodeEditor ed = Editors.open("delete from t;\nselect * from emp where x = 1;\n", 0, 0);
    // the log's source row: the file as its URL displays
    String file = URLFileSystem.getPlatformPathName(ed.getContext().getNode().getURL());
    Editors.perform("oracle.dbtools.app.SQL_PATROLER_ID", ed);
    List<String> logged = new ArrayList<String>();
    Gui.until("patrol findings", () -> {
      logged.clear();
      // The log page's first JTree holds one child of its root per source.
      JTree tree = Gui.all(((CompilerPage) PlSqlCompilerPage.getErrorLog()).getGUI(), JTree.class).get(0);
      for (Enumeration<?> e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).children(); e.hasMoreElements(); )
      {
        DefaultMutableTreeNode source = (DefaultMutableTreeNode) e.nextElement();
        if (file.equals(String.valueOf(source.getUserObject())))
        {
          for (Enumeration<?> m = source.children(); m.hasMoreElements(); )
          {
            logged.add(String.valueOf(((DefaultMutableTreeNode) m.nextElement()).getUserObject()));
          }
        }
      }
      // The first non-empty list ends the wait; the assert then needs both findings already
      // present.
      return !logged.isEmpty();
    });
    assertEquals(List.of("Warning(0,0): DELETE without a WHERE clause removes every row",
        "Warning(1,7): SELECT *: name the columns the code needs"), logged);
  }
}
