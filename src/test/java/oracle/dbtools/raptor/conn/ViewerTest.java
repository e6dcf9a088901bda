package oracle.dbtools.raptor.conn;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Container;
import java.net.URL;
import java.sql.Statement;
import java.util.List;

import javax.swing.JTable;

import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.oviewer.base.NavContextController;
import oracle.dbtools.raptor.oviewer.base.NavContextListener;
import oracle.dbtools.raptor.oviewer.base.ViewerAddin;
import oracle.dbtools.raptor.oviewer.xmleditor.XMLBasedEditor;
import oracle.ide.Context;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;

import org.junit.jupiter.api.Test;

/** CONN-8: a table opened in the object viewer shows its tabs from the viewer definitions, first its columns. */
class ViewerTest
{
  private static JTable table(Editor editor)
  {
    return Swing.find((Container) editor.getGUI(), JTable.class);
  }

  private static XMLBasedEditor viewer()
  {
    for (Editor e : EditorManager.getEditorManager().getAllEditors())
    {
      if (e instanceof XMLBasedEditor)
      {
        return (XMLBasedEditor) e;
      }
    }
    return null;
  }

  @Test
  void opensTableWithItsColumns() throws Exception
  {
    String q = Db.oracle("viewer_a", "vwu", "connviewer");
    try (Statement s = Db.open(q).createStatement())
    {
      s.execute("create table emp (id number primary key, ename varchar2(20))");
    }
    Swing.waitFor(ViewerAddin::isXmlLoaded);
    URL url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", q, null, "VWU", "TABLE"), "EMP");
    DatabaseNode node = DatabaseNavigatorElementFactory.getObjectNode(url);

    // the navigator's context menu item Open
    Swing.edt(() -> new NavContextController().handleEvent(NavContextListener.ACTION_OPENOBJECT, Context.newIdeContext(node)));
    Swing.waitFor(() -> viewer() != null && table(viewer()) != null && table(viewer()).getRowCount() == 2);
    JTable columns = Swing.edt(() -> table(viewer()));
    assertEquals("COLUMN_NAME", Swing.edt(() -> columns.getColumnName(0)).toUpperCase());
    assertEquals(List.of("ID", "ENAME"), Swing.edt(() -> List.of(String.valueOf(columns.getValueAt(0, 0)), String.valueOf(columns.getValueAt(1, 0)))));
  }
}
