/*
 * Runs table export from the navigator. The table TEXU.TEXP_T is seeded with a single row of 42.
 * The test takes the Export... item from the table node's context menu, clicks it later on the
 * event thread, and finds the wizard by its destination panel. It points the output at a temporary
 * file, goes through Next twice and Finish, then polls until the file holds the row before
 * checking for an insert into the qualified table.
 */
package oracle.dbtools.raptor.conn;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Statement;

import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.export.wizard.ExportWizDestinstaionPanel;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Gui;

import org.junit.jupiter.api.Test;

/** Export on a table's context menu opens the export wizard on that table, which writes its rows as inserts. */
class TableExportTest
{
  @Test
  void exportsTableRowsThroughTheWizard() throws Exception
  {
    String q = Db.oracle("texp_a", "texu", "conntexp");
    try (Statement s = Db.open(q).createStatement())
    {
      s.execute("create table if not exists texp_t (id number)");
      // Deleting before the insert leaves exactly one row even when the table survives from an
      // earlier run.
      s.execute("delete from texp_t");
      s.execute("insert into texp_t values (42)");
      s.execute("commit");
    }
    URL url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", q, null, "TEXU", "TABLE"), "TEXP_T");
    JMenuItem item = ObjectActionsTest.menuItem(DatabaseNavigatorElementFactory.getObjectNode(url), "Export...");
    assertNotNull(item);
    // The click is queued with invokeLater so the test thread is free to find the wizard window it
    // opens.
    SwingUtilities.invokeLater(item::doClick);
    Window w = Gui.window(Window.class, x -> Gui.find(x, ExportWizDestinstaionPanel.class) != null);

    // the destination file, typed into the file field and confirmed with Enter; then through the steps
    File out = new File(Files.createTempDirectory("texp").toFile(), "out.sql");
    Gui.onEdt(() -> {
      // The file field is the text field whose text ends in .sql; postActionEvent fires its action
      // as Enter would.
      JTextField f = Gui.find(w, JTextField.class, x -> x.getText().endsWith(".sql"));
      f.setText(out.getPath());
      f.postActionEvent();
    });
    Gui.click(w, "Next >");
    Gui.click(w, "Next >");
    Gui.click(w, "Finish");
    // The file is polled after Finish until it exists and contains 42 rather than read at once.
    Gui.until(() -> out.isFile() && new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).contains("42"));
    String sql = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
    // The keyword is matched in lower case, but the qualified table name must appear as written.
    assertTrue(sql.contains("into TEXU.TEXP_T") && sql.toLowerCase().contains("insert into"), sql);
  }
}
