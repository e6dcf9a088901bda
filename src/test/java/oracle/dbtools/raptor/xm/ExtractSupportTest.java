package oracle.dbtools.raptor.xm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.extract.ExtractLogger;
import oracle.dbtools.raptor.extract.ExtractMessagePage;
import oracle.dbtools.raptor.extract.ToolLogger;
import oracle.dbtools.raptor.extract.models.ExtractReconciler;
import oracle.dbtools.raptor.extract.ui.panels.ColumnPanel;
import oracle.dbtools.raptor.extract.ui.panels.PredicatePanel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;

import org.junit.jupiter.api.Test;

/** The reconciler's existence checks; tool log files and the extract log page; the predicate and column panels. */
class ExtractSupportTest
{
  /** An object exists when the dictionary lists it under that owner and type; DBA only with DBA_OBJECTS readable. */
  @Test
  void reconcilerFindsObjectsInTheDictionary() throws Exception
  {
    Db.start();
    String name = TestHost.addConnection("xm_recon", "hr", "xmrecon");
    Db.sql(name, "create table emp (id number)");
    Connection conn = Connections.getInstance().getConnection(name);
    // the database stand-in grants DBA_OBJECTS to its admins only
    assertFalse(ExtractReconciler.isConnDba(conn));
    assertTrue(ExtractReconciler.isExistsObject(conn, "HR", "EMP", "TABLE"));
    assertFalse(ExtractReconciler.isExistsObject(conn, "HR", "NOPE", "TABLE"));
    assertFalse(ExtractReconciler.isExistsObject(conn, "HR", "EMP", "VIEW"));
  }

  /** A tool log file is named after the tool and its start time and holds each line with its terminator. */
  @Test
  void toolLoggerWritesTimestampedFile() throws Exception
  {
    File dir = Files.createTempDirectory("xmlog").toFile();
    ToolLogger logger = new ToolLogger("T", "UTF-8", ".log", dir.getPath());
    logger.log("a");
    logger.finished();
    File[] files = dir.listFiles();
    assertEquals(1, files.length);
    assertTrue(files[0].getName().matches("T_\\d{4}\\.\\d{2}\\.\\d{2}-\\d{2}\\.\\d{2}\\.\\d{2}\\.log"), files[0].getName());
    assertEquals("a" + System.lineSeparator(), new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8));
  }

  /** A logger on the extract view writes its lines to the log window's extract page. */
  @Test
  void extractLoggerWritesToLogPage() throws Exception
  {
    Db.start();
    ExtractLogger logger = new ExtractLogger(ExtractMessagePage.EXTRACT_VIEW_ID);
    logger.log("copied EMP");
    ExtractMessagePage page = ExtractMessagePage.getExportMessagePage(null, null, null, null);
    JTextComponent text = (JTextComponent) ((JScrollPane) page.getGUI()).getViewport().getView();
    Gui.until("the line on the page", () -> text.getText().contains("copied EMP" + System.lineSeparator()));
  }

  /** A predicate panel made from a connection and a query shows the query's rows on Go. */
  @Test
  void predicatePanelGoShowsTheQuerysRows() throws Exception
  {
    Db.start();
    String name = TestHost.addConnection("xm_pred", "hr", "xmpred");
    Db.sql(name, "create table dept (id number)", "insert into dept values (10)");
    PredicatePanel panel = Gui.onEdt(() -> new PredicatePanel(name, "select id from dept"));
    Gui.onEdt(() -> Gui.button(panel, "Go").doClick());
    Gui.until("the sample row", () -> Gui.find(panel, ResultSetTable.class).getRowCount() == 1);
  }

  /** A column panel whose columns are all cleared, by clearing its "All columns" box, has not all columns selected. */
  @Test
  void columnPanelWithEveryColumnClearedHasNotAll() throws Exception
  {
    Db.start();
    String name = TestHost.addConnection("xm_cols", "hr", "xmcols");
    Db.sql(name, "create table dept (id number, dname varchar2(9))");
    ColumnPanel panel = Gui.onEdt(() -> new ColumnPanel(name, "select id, dname from dept", false, null));
    Gui.onEdt(() -> {
      JTree tree = Gui.find(panel, JTree.class);
      Rectangle r = tree.getPathBounds(new TreePath(tree.getModel().getRoot()));
      tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, r.x + 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
    });
    assertEquals("", panel.getSelectedColumns());
    assertFalse(panel.allColumnsSelected());
  }
}
