package oracle.dbtools.raptor.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.wizard.WizardDialog;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;

import org.junit.jupiter.api.Test;

/** DATA-10: the export wizard of a result grid, opened from the grid's context menu. */
class GridExportTest
{
  /** Export... on a query grid, CSV to one file, Next, Finish: the file holds the query's rows. */
  @Test
  void gridContextMenuExportsQueryRowsAsCsv() throws Exception
  {
    String conn = TestHost.addConnection("gridexp", "hr", "datatest_gridexport");
    File out = new File(Files.createTempDirectory("gridexp").toFile(), "dept.csv");
    Window w = wizard(conn, out);
    Gui.click(w, "Next >");
    Gui.click(w, "Finish");
    Gui.until(() -> out.exists() && new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).contains("Labs"));
    assertEquals("\"ID\",\"NAME\"\n10,\"Sales\"\n20,\"R&D, Labs\"\n", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).replace("\r", ""));
  }

  /** Export... from the context menu of a grid of the connection's dept rows, csv to the file chosen: the wizard. */
  private static Window wizard(String conn, File out) throws Exception
  {
    Db.sql(conn, "create table if not exists dept (id number(4,0), name varchar2(20))", "delete from dept",
           "insert into dept values (10, 'Sales')",
           "insert into dept values (20, 'R&D, Labs')");
    ResultSetTable table = Gui.onEdt(() -> {
      ResultSetTable t = new ResultSetTable();
      t.setQuery(conn, "select id, name from dept order by id", null, null);
      t.open(false);
      return t;
    });
    Gui.until(() -> table.getRowCount() == 2);

    // the grid's context menu, as a right click on a row builds it
    ContextMenu menu = Gui.onEdt(table::getContextMenu);
    JMenuItem export = Gui.onEdt(() -> {
      Rectangle cell = table.getCellRect(0, 0, true);
      Context ctx = new Context();
      ctx.setEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, cell.x + 1, cell.y + 1, 1, true, MouseEvent.BUTTON3));
      menu.prepareShow(ctx);
      return Gui.find(menu.getGUI(false), JMenuItem.class, i -> "Export...".equals(i.getText()));
    });
    SwingUtilities.invokeLater(export::doClick);
    Window w = Gui.window(Window.class, x -> x instanceof WizardDialog);

    Gui.onEdt(() -> {
      JComboBox<?> format = Gui.find(w, JComboBox.class, c -> comboHas(c, "csv"));
      format.setSelectedItem("csv");
      Gui.find(w, URLFileChooser.URLFileChooserPanel.class, x -> true).setSelectedURL(out.toURI().toURL());
      return null;
    });
    return w;
  }

  /** Next on a file that exists, No to overwriting it: no error box, the wizard stays on the page. */
  @Test
  void noToOverwriteStaysOnThePage() throws Exception
  {
    String conn = TestHost.addConnection("gridexp", "hr", "datatest_gridexport");
    File out = new File(Files.createTempDirectory("gridexp").toFile(), "dept.csv");
    Files.write(out.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
    Window w = wizard(conn, out);
    Gui.click(w, "Next >");
    Gui.press(null, "No");
    assertEquals(null, Gui.onEdt(() -> Gui.windows().stream().filter(x -> x.isShowing() && x instanceof Dialog && Gui.find(x, JOptionPane.class) != null).findFirst().orElse(null)));
    Gui.click(w, "Cancel");
  }

  private static boolean comboHas(JComboBox<?> c, Object item)
  {
    for (int i = 0; i < c.getItemCount(); i++)
    {
      if (item.equals(c.getItemAt(i)))
      {
        return true;
      }
    }
    return false;
  }
}
