/*
 * Runs Generate DB Doc from the context menu of a connection whose schema holds DOC_EMP, directs
 * the dialog to a fresh directory, and polls the file system for the generated pages. The menu
 * item is clicked through invokeLater, so the click runs on the event thread while the test goes
 * on to find and fill the dialog.
 */
package oracle.dbtools.raptor.conn;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Statement;

import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.navigator.Databases;
import oracle.dbtools.raptor.oviewer.Messages;
import oracle.dbtools.raptor.oviewer.base.ConnectionExportPanel;
import oracle.dbtools.raptor.oviewer.base.ViewerAddin;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Gui;

import org.junit.jupiter.api.Test;

/** Generate DB Doc on a connection writes the HTML documentation of its schema to the chosen directory. */
class DbDocTest
{
  private static String read(File f) throws Exception
  {
    // Reads a generated file as UTF-8 text.
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
  }

  @Test
  void writesSchemaDocumentation() throws Exception
  {
    String q = Db.oracle("dbdoc_a", "docu", "conndoc");
    try (Statement s = Db.open(q).createStatement())
    {
      // "if not exists" lets the test run against a schema that already holds the table.
      s.execute("create table if not exists doc_emp (id number primary key, ename varchar2(20))");
    }
    // The menu item is looked up only once ViewerAddin reports its XML loaded.
    Gui.until(ViewerAddin::isXmlLoaded);
    // doc is not created here; the files asserted below show that the generation creates it.
    File dir = new File(Files.createTempDirectory("dbdoc").toFile(), "doc");
    JMenuItem item = ObjectActionsTest.menuItem(Databases.getConnectionNode(q, true), "Generate DB Doc...");
    assertNotNull(item);
    SwingUtilities.invokeLater(item::doClick);
    Window w = Gui.window(Window.class, x -> Gui.find(x, ConnectionExportPanel.class) != null);
    Gui.onEdt(() -> {
      // the directory typed into the chooser's field and confirmed with Enter
      JTextField field = Gui.find(w, JTextField.class);
      field.setText(dir.getPath());
      // postActionEvent stands for the Enter that confirms the typed directory.
      field.postActionEvent();
      // Unchecks the box labelled by ConnectionExportTask.launchURILabel.
      Gui.find(w, JCheckBox.class, c -> Messages.getString("ConnectionExportTask.launchURILabel").equals(c.getText())).setSelected(false);
    });
    Gui.click(w, "OK");

    File page = new File(dir, "table/DOC_EMP.html");
    // Generation continues after OK, so the test polls until the table page and nodeTypes.html
    // both exist.
    Gui.until(() -> page.isFile() && new File(dir, "nodeTypes.html").isFile());
    for (String f : new String[] { "index.html", "dbdoc.css", "dbdoc.js", "table/index.html" })
    {
      assertTrue(new File(dir, f).isFile(), f);
    }
    assertTrue(read(new File(dir, "index.html")).contains("table/index.html"));
    assertTrue(read(new File(dir, "table/index.html")).contains("DOC_EMP.html"));
    // Polled as well, until the page contains the ENAME column.
    Gui.until(() -> read(page).contains("ENAME"));
  }
}
