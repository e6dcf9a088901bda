/*
 * Builds a ResultSetTable on a query whose sdev_link_owner, sdev_link_name and sdev_link_type
 * columns name the table DRU.DR_EMP. It then prepares the grid's context menu as a right click on
 * the first cell would, clicks the item whose text mentions DR_EMP, and polls the open editors for
 * a viewer on that table.
 */
package oracle.dbtools.raptor.conn;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.sql.Statement;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.oviewer.base.AsynchronousViewerEditor;
import oracle.dbtools.raptor.oviewer.base.ViewerAddin;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Editors;
import oracle.dbtools.test.Gui;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;

import org.junit.jupiter.api.Test;

/** A result grid row that names an object offers Drill to it in its context menu, which opens it in the viewer. */
class DrillToObjectTest
{
  /**
   * True only for an AsynchronousViewerEditor that has a viewer node whose object name equals name
   * exactly, with case counting.
   */
  private static boolean viewerOpenOn(String name)
  {
    for (Editor e : EditorManager.getEditorManager().getAllEditors())
    {
      if (e instanceof AsynchronousViewerEditor && ((AsynchronousViewerEditor) e).getViewerNode() != null
          && name.equals(((AsynchronousViewerEditor) e).getViewerNode().getDBObject().getObjectName()))
      {
        return true;
      }
    }
    return false;
  }

  @Test
  void drillsFromRowToItsTable() throws Exception
  {
    String q = Db.oracle("drill_a", "dru", "conndrill");
    // Closes editors, so that a viewer left open earlier cannot satisfy the final check.
    Editors.closeAll();
    try (Statement s = Db.open(q).createStatement())
    {
      s.execute("create table if not exists dr_emp (id number)");
    }
    Gui.until(ViewerAddin::isXmlLoaded);
    ResultSetTable table = Gui.onEdt(() -> {
      ResultSetTable t = new ResultSetTable();
      // Column a holds an ordinary value; the three sdev_link columns carry the object to drill
      // to.
      t.setQuery(q, "select 'x' a, 'DRU' sdev_link_owner, 'DR_EMP' sdev_link_name, 'TABLE' sdev_link_type from dual", null, null);
      t.open(false);
      return t;
    });
    // The grid loads asynchronously, so the test waits for its one row.
    Gui.until(() -> table.getRowCount() == 1);

    // the grid's context menu, as a right click on the row builds it
    ContextMenu menu = Gui.onEdt(table::getContextMenu);
    Gui.onEdt(() -> {
      Rectangle cell = table.getCellRect(0, 0, true);
      Context ctx = new Context();
      // A button-3 press flagged as a popup trigger, one pixel inside cell (0,0) with a click
      // count of 1.
      ctx.setEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, cell.x + 1, cell.y + 1, 1, true, MouseEvent.BUTTON3));
      menu.prepareShow(ctx);
    });
    // The item is matched by text containing DR_EMP, and a null text is skipped.
    JMenuItem drill = Gui.onEdt(() -> Gui.find(menu.getGUI(false), JMenuItem.class, i -> i.getText() != null && i.getText().contains("DR_EMP")));
    assertNotNull(drill);
    SwingUtilities.invokeLater(drill::doClick);
    Gui.until(() -> viewerOpenOn("DR_EMP"));
  }
}
