package oracle.dbtools.raptor.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;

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

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;

/** The export wizard of a result grid, opened from the grid's context menu. */
class GridExportTest
{
  /** Export... on a query grid, CSV to one file, Next, Finish: the file holds the query's rows. */
  @Test
  void gridContextMenuExportsQueryRowsAsCsv() throws Exception
  {
    String conn = TestHost.addConnection("gridexp", "hr", "datatest_gridexport");
    File out = new File(Files.createTempDirectory("gridexp").toFile(), "dept.csv");
    Window w = wizard(conn, "id, name", "csv", out);
    Gui.click(w, "Next >");
    Gui.click(w, "Finish");
    Gui.until(() -> out.exists() && new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).contains("Labs"));
    assertEquals("\"ID\",\"NAME\"\n10,\"Sales\"\n20,\"R&D, Labs\"\n", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).replace("\r", ""));
  }

  /**
   * A grid of the loader export: the data file holds the DATE and the TIMESTAMP with their time of day, in the masks
   * of the control file.
   */
  @Test
  void loaderKeepsTimeOfDay() throws Exception
  {
    String conn = TestHost.addConnection("gridexp", "hr", "datatest_gridexport");
    File out = new File(Files.createTempDirectory("gridexp").toFile(), "dept.ctl");
    File data = new File(out.getParentFile(), "dept.ldr");
    Window w = wizard(conn, "since, stamp", "loader", out);
    Gui.click(w, "Next >");
    Gui.click(w, "Finish");
    Gui.until(() -> out.exists() && ExportTest.read(out).endsWith(".FF\")\n") && data.exists() && data.length() > 0);
    assertTrue(ExportTest.read(out).contains("SINCE DATE \"YYYY-MM-DD HH24:MI:SS\",\n STAMP TIMESTAMP \"YYYY-MM-DD HH24:MI:SS.FF\""));
    assertTrue(ExportTest.read(data).startsWith("\"2024-02-29 13:45:07\"|\"2024-02-29 13:45:07.500000000\"\n"), ExportTest.read(data));
  }

  /** A grid to Excel (xls): its NUMBER is a numeric cell, its DATE a date cell with the time of day. */
  @Test
  void excelWritesNumbersAndDatesAsSuch() throws Exception
  {
    String conn = TestHost.addConnection("gridexp", "hr", "datatest_gridexport");
    File out = new File(Files.createTempDirectory("gridexp").toFile(), "dept.xls");
    Window w = wizard(conn, "id, since", "excel 95-2003 ( xls)", out);
    Gui.click(w, "Next >");
    Gui.click(w, "Finish");
    Row row = Gui.until("the workbook", () -> {
      try (Workbook book = WorkbookFactory.create(out))
      {
        return book.getSheetAt(0).getRow(1);
      }
      catch (Exception e)
      {
        return null;
      }
    });
    assertEquals(10.0, row.getCell(0).getNumericCellValue());
    assertEquals(LocalDateTime.of(2024, 2, 29, 13, 45, 7), row.getCell(1).getLocalDateTimeCellValue());
  }

  /** Export... from the context menu of a grid of the columns of the connection's dept rows, the format to the file chosen: the wizard. */
  private static Window wizard(String conn, String columns, String format, File out) throws Exception
  {
    Db.sql(conn, "create table if not exists dept (id number(4,0), name varchar2(20), since date, stamp timestamp)", "delete from dept",
           "insert into dept values (10, 'Sales', to_date('2024-02-29 13:45:07', 'YYYY-MM-DD HH24:MI:SS'),"
             + " to_timestamp('2024-02-29 13:45:07.5', 'YYYY-MM-DD HH24:MI:SS.FF'))",
           "insert into dept values (20, 'R&D, Labs', null, null)");
    ResultSetTable table = Gui.onEdt(() -> {
      ResultSetTable t = new ResultSetTable();
      t.setQuery(conn, "select " + columns + " from dept order by id", null, null);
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
      Gui.find(w, JComboBox.class, c -> comboHas(c, format)).setSelectedItem(format);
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
    Window w = wizard(conn, "id, name", "csv", out);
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
