/*
 * Runs object actions on a table node without the navigator. launch builds the navigator URL of a
 * schema's TABLE folder and of the table within it, hands it to the action with an empty IDE
 * context, and runs the action on a worker. One test generates a table API package for a keyed
 * table and reads it back from the newest worksheet file, then expects a missing-key message for a
 * table without a key. The other registers a target connection in the connection store and creates
 * database links to it through the dialog, checking the stored link, the refusal of a duplicate
 * name and a cancelled password prompt.
 */
package oracle.dbtools.raptor.conn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Properties;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dialogs.Messages;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.dialogs.actions.CreateDbLinkAction;
import oracle.dbtools.raptor.dialogs.actions.GenerateTAPIAction;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Gui;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.jdeveloper.db.DatabaseConnections;

import org.junit.jupiter.api.Test;

/** Object actions on a table or folder, run as the object action controller runs them. */
class TableActionsTest
{
  private static Future<Object> launch(AbstractMenuAction action, String conn, String schema, String table)
  {
    // The folder URL for the schema's tables comes first; the table's URL is built on top of it.
    URL folder = DBURLFormatHelper.getURL("sqldev.nav", conn, null, schema, "TABLE");
    action.setDBObject(new DBObject(DBURLFormatHelper.getURL(folder, table)));
    action.setContext(new Context());
    // launch may open a modal dialog, so it runs on a worker; the returned future completes when
    // launch returns.
    return Gui.async(() -> {
      action.launch();
      return null;
    });
  }

  private static String newestWorksheet() throws Exception
  {
    // Picks the file with the latest lastModified time in the worksheets folder of the user
    // settings directory; an empty folder ends in NoSuchElementException from get.
    File[] files = new File(Ide.getUserSettingsDirectory(), "worksheets").listFiles();
    File f = Arrays.stream(files).max(Comparator.comparingLong(File::lastModified)).get();
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
  }

  @Test
  void generatesTableApiOrReportsMissingKey() throws Exception
  {
    String q = Db.oracle("tapi_a", "tapiu", "conntab");
    try (Statement s = Db.open(q).createStatement())
    {
      Db.execute(s, "create table dept (deptno number primary key, dname varchar2(14), loc varchar2(13))");
      Db.execute(s, "create table nokey (a number)");
    }
    // The action is waited for before the worksheet is read, so the newest file is the one it
    // wrote.
    launch(new GenerateTAPIAction(), q, "TAPIU", "DEPT").get(10, TimeUnit.SECONDS);
    String sql = newestWorksheet();
    assertTrue(sql.startsWith("CREATE OR REPLACE PACKAGE dept_tapi IS\n"), sql);
    assertTrue(sql.contains("PROCEDURE ins(") && sql.contains("PROCEDURE upd("), sql);
    // Pins the end of the package spec, the slash line, and the start of the package body in that
    // order.
    assertTrue(sql.contains("PROCEDURE del(p_deptno IN dept.deptno%TYPE);\n   END dept_tapi;\n\n/\nCREATE OR REPLACE PACKAGE BODY dept_tapi IS\n"), sql);
    assertTrue(sql.contains("DELETE\n      FROM dept\n      WHERE "), sql);

    // NOKEY has no primary key, so the action shows a message box that is answered before its
    // future is waited on.
    Future<Object> none = launch(new GenerateTAPIAction(), q, "TAPIU", "NOKEY");
    assertEquals(Messages.getString("GenerateTAPIAction.MissingKey"), Gui.press(null, "OK"));
    none.get(10, TimeUnit.SECONDS);
  }

  /** Create Database Link on the connection chosen in the dialog; the link name and its connection. */
  private static Future<Object> createLink(String q, String target, String name) throws Exception
  {
    // The table name only fills the object URL the action is given.
    Future<Object> done = launch(new CreateDbLinkAction(), q, "DBLU", "ANY");
    Window w = Gui.window(done, Window.class, x -> Gui.find(x, JComboBox.class) != null);
    Gui.onEdt(() -> {
      JComboBox<?> c = Gui.find(w, JComboBox.class);
      for (int i = 0; i < c.getItemCount(); i++)
      {
        // Selects each item whose text ends with the target name, so the last such item stays
        // selected.
        if (String.valueOf(c.getItemAt(i)).endsWith(target))
        {
          c.setSelectedIndex(i);
        }
      }
      // The first editable text field found takes the link name.
      Gui.find(w, JTextField.class, f -> f.isEditable()).setText(name);
    });
    Gui.click(w, "OK");
    // Returns without waiting so the caller can answer any message box the OK brings up before
    // calling get.
    return done;
  }

  /** The link to a connection made with a service name is kept (listed, then dropped); a second one of that name is refused. */
  @Test
  void createsDatabaseLinkToAnotherConnection() throws Exception
  {
    String q = Db.oracle("dbl_a", "dblu", "conntab");
    Connection c = Db.open(q);
    try (Statement s = c.createStatement())
    {
      // Drops a link left from an earlier run; the SQLException when there is none is ignored.
      s.execute("drop database link l1");
    }
    catch (SQLException e)
    {
      // none left by an earlier run
    }
    DatabaseConnections store = DatabaseConnections.getInstance();
    // An earlier dbl_target is removed so the connection added below has only these properties.
    if (store.getProperties("dbl_target") != null)
    {
      store.removeConnection("dbl_target");
    }
    Properties t = new Properties();
    t.setProperty("subtype", "oraJDBC");
    t.setProperty("customUrl", "jdbc:oracle:thin:@//db:1521/xepdb1");
    t.setProperty("hostname", "db");
    t.setProperty("port", "1521");
    t.setProperty("serviceName", "xepdb1");
    t.setProperty("user", "scott");
    t.setProperty("password", "tiger");
    store.addConnection("dbl_target", t);

    createLink(q, "dbl_target", "L1").get(10, TimeUnit.SECONDS);
    DBUtil db = DBUtil.getInstance(c);
    // The stored host is a full connect descriptor built with the target's host, port and service
    // name, owned by the DBLU schema.
    assertEquals("L1 SCOTT (DESCRIPTION=(ADDRESS=(PROTOCOL=tcp)(HOST=db)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=xepdb1)))",
                 db.executeReturnOneCol("select db_link || ' ' || username || ' ' || host from all_db_links where owner = 'DBLU'"));
    // The same name a second time is refused with the database's duplicate-name error in a message
    // box.
    Future<Object> again = createLink(q, "dbl_target", "L1");
    assertEquals("ORA-02011: duplicate database link name", Gui.press(null, "OK"));
    again.get(10, TimeUnit.SECONDS);
    // with no password kept, the prompt for it is cancelled: no link is made (none left below)
    t.remove("password");
    store.updateConnection("dbl_target", "dbl_target", t);
    Future<Object> cancelled = createLink(q, "dbl_target", "L2");
    // The password prompt is found by its localized title and cancelled, and the action finishes
    // without making L2.
    Gui.click(Gui.dialog(JDialog.class, Messages.getString("CreateDbLinkAction.9")), "Cancel");
    cancelled.get(10, TimeUnit.SECONDS);
    try (Statement s = c.createStatement())
    {
      s.execute("drop database link l1");
    }
    // After L1 is dropped, a count of 0 shows that L2 was never created.
    assertEquals("0", db.executeReturnOneCol("select count(*) from user_db_links"));
  }
}
