package oracle.dbtools.raptor.conn;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Container;
import java.net.URL;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.oviewer.base.NavContextController;
import oracle.dbtools.raptor.oviewer.base.NavContextListener;
import oracle.dbtools.raptor.oviewer.base.ViewerAddin;
import oracle.dbtools.raptor.oviewer.xmleditor.XMLBasedEditor;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Editors;
import oracle.dbtools.test.Gui;
import oracle.ide.Context;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;

import org.junit.jupiter.api.Test;

/**
 * An object opened in the object viewer shows its tabs from the viewer definitions: a table first its
 * columns; an index, a sequence and a synonym first their details.
 */
class ViewerTest
{
  private static JTable table(Editor editor)
  {
    return Gui.find((Container) editor.getGUI(), JTable.class);
  }

  /** The viewer's first tab showing the named object. */
  private static XMLBasedEditor viewer(String name)
  {
    for (Editor e : EditorManager.getEditorManager().getAllEditors())
    {
      if (e instanceof XMLBasedEditor && ((XMLBasedEditor) e).getViewerNode() != null
          && name.equals(((XMLBasedEditor) e).getViewerNode().getDBObject().getObjectName()))
      {
        return (XMLBasedEditor) e;
      }
    }
    return null;
  }

  /** The navigator's context menu item Open on the object node of that type and name. */
  private static void open(String connection, String schema, String type, String name) throws Exception
  {
    URL url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", connection, null, schema, type), name);
    DatabaseNode node = DatabaseNavigatorElementFactory.getObjectNode(url);
    Gui.onEdt(() -> new NavContextController().handleEvent(NavContextListener.ACTION_OPENOBJECT, Context.newIdeContext(node)));
  }

  @Test
  void opensTableWithItsColumns() throws Exception
  {
    String q = Db.oracle("viewer_a", "vwu", "connviewer");
    Editors.closeAll();
    try (Statement s = Db.open(q).createStatement())
    {
      Db.execute(s, "create table emp (id number primary key, ename varchar2(20))");
    }
    Gui.until(ViewerAddin::isXmlLoaded);
    open(q, "VWU", "TABLE", "EMP");
    // the grid may be fetched again as the viewer becomes the active view: its rows are read once they stand
    Gui.until(() -> viewer("EMP") != null && table(viewer("EMP")) != null && table(viewer("EMP")).getRowCount() == 2
                        && table(viewer("EMP")).getColumnCount() > 0 // its columns follow the rows when fetched again
                        && "COLUMN_NAME".equalsIgnoreCase(table(viewer("EMP")).getColumnName(0))
                        && List.of("ID", "ENAME").equals(List.of(String.valueOf(table(viewer("EMP")).getValueAt(0, 0)),
                                                                 String.valueOf(table(viewer("EMP")).getValueAt(1, 0)))));
    // its toolbar: Freeze View once, and the button of the object's actions
    List<String> buttons = new ArrayList<String>();
    Gui.onEdt(() -> Gui.find((Container) viewer("EMP").getFixedTopMargin(), AbstractButton.class, b -> !buttons.add(b.getText())));
    assertEquals(1, Collections.frequency(buttons, "Freeze View"), buttons.toString());
  }

  @Test
  void opensIndexSequenceAndSynonymWithTheirDetails() throws Exception
  {
    String q = Db.oracle("viewer_b", "vwo", "connviewer");
    Editors.closeAll();
    try (Statement s = Db.open(q).createStatement())
    {
      Db.execute(s, "create table dept (deptno number, dname varchar2(14))");
      Db.execute(s, "create index dept_ix on dept (dname)");
      Db.execute(s, "create sequence dept_seq");
      Db.execute(s, "create synonym dept_syn for dept");
    }
    Gui.until(ViewerAddin::isXmlLoaded);
    for (String[] o : new String[][] { { "INDEX", "DEPT_IX" }, { "SEQUENCE", "DEPT_SEQ" }, { "SYNONYM", "DEPT_SYN" } })
    {
      open(q, "VWO", o[0], o[1]);
      // the details are read in the same step that finds them filled (a row and its columns): the table may be filled again meanwhile
      String first = Gui.until(() -> {
        JTable details = viewer(o[1]) == null ? null : table(viewer(o[1]));
        return details != null && details.getRowCount() == 1 && details.getColumnCount() > 0 ? String.valueOf(details.getValueAt(0, 0)) : null;
      });
      assertEquals(o[1], first, o[0]);
    }
  }
}
