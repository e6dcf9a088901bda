package oracle.dbtools.raptor.navigator;

import static oracle.dbtools.test.Gui.onEdt;
import static oracle.dbtools.test.Gui.until;
import static oracle.dbtools.test.NavTrees.child;
import static oracle.dbtools.test.NavTrees.select;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.stream.IntStream;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.MenuElement;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.ddl.DDLGenerator;
import oracle.dbtools.raptor.dialogs.security.SecurityArb;
import oracle.dbtools.raptor.extendedtype.BFILEDirectory;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.db.DBNavigatorManager;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.NavTrees;
import oracle.dbtools.test.TestHost;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;

import org.junit.jupiter.api.Test;

/** New and Edit in the navigator's context menu open the object dialogs, which run the statement on OK; the dialogs and actions of other object folders. */
class ObjectDialogsTest
{
  private static JMenuItem item(ContextMenu menu, String text)
  {
    for (MenuElement e : menu.getGUI(false).getSubElements())
    {
      if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText()))
      {
        return (JMenuItem) e;
      }
    }
    return null;
  }

  /** Waits for the dialog of that title, shows what it holds and replaces it with text, then presses OK. */
  private static String runDialog(String title, String text) throws Exception
  {
    JEWTDialog dialog = Gui.dialog(JEWTDialog.class, title);
    JTextArea area = until(title, () -> (JTextArea) ((JScrollPane) dialog.getContent()).getViewport().getView());
    String shown = onEdt(() -> area.getText());
    if (text != null)
      onEdt(() -> area.setText(text));
    Gui.press(title, "OK");
    return shown;
  }

  private static boolean columnExists(String table, String column) throws Exception
  {
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521/navdlg", "hr", "hr");
         java.sql.PreparedStatement ps = c.prepareStatement("select 1 from all_tab_columns where owner = 'HR' and table_name = ? and column_name = ?"))
    {
      ps.setString(1, table);
      ps.setString(2, column);
      return ps.executeQuery().next();
    }
  }

  @Test
  void newAndEditTableRunTheirStatements() throws Exception
  {
    NavigatorWindow window = NavTrees.navigator();
    NavigatorTree tree = window.getTree();
    String hr = TestHost.addConnection("navdlg", "hr", "navdlg");
    Db.setup("navdlg", "hr", "drop table if exists dept", "create table emp (id number)", "create table table1 (id number)",
             "create table \"Mixed\" (\"Sal Amt\" number)");
    NavigatorTreeNode tables = NavTrees.expand(tree, NavTrees.path(tree, NavTrees.connectionNode(tree, "navdlg"), "Tables"));
    ContextMenu menu = DBNavigatorManager.getInstance().getContextMenu();

    // New Table... on the Tables folder shows a CREATE TABLE in the user's schema, of a name no object has; OK
    // runs the text as changed (columns named as the server takes them), and the open folder lists the new table
    // with its columns
    Context folderCtx = select(window, tables);
    JMenuItem create = onEdt(() -> {
      menu.prepareShow(folderCtx);
      return item(menu, "New Table...");
    });
    assertNotNull(create);
    assertTrue(create.isEnabled());
    SwingUtilities.invokeLater(create::doClick);
    String shown = runDialog("New Table", "CREATE TABLE HR.DEPT (ID NUMBER PRIMARY KEY, DNAME VARCHAR2(30), DAY DATE, MONTH NUMBER, "
                                          + "YEAR NUMBER, KEY VARCHAR2(10))");
    assertTrue(shown.startsWith("CREATE TABLE HR.TABLE2"), shown);
    until("DEPT created", () -> columnExists("DEPT", "DNAME"));
    until("DEPT listed", () -> NavTrees.labels(tables).contains("DEPT"));
    assertEquals(List.of("ID", "DNAME", "DAY", "MONTH", "YEAR", "KEY"), NavTrees.labels(NavTrees.expand(tree, child(tree, tables, "DEPT"))));

    // Edit... on table EMP shows its DDL; OK runs the statements the user wrote instead
    NavigatorTreeNode emp = child(tree, tables, "EMP");
    Context empCtx = select(window, emp);
    JMenuItem edit = onEdt(() -> {
      menu.prepareShow(empCtx);
      return item(menu, "Edit...");
    });
    assertNotNull(edit);
    assertTrue(edit.isEnabled());
    SwingUtilities.invokeLater(edit::doClick);
    shown = runDialog("Edit table HR.EMP", "ALTER TABLE HR.EMP ADD (NOTE VARCHAR2(40));\nALTER TABLE HR.EMP ADD (N2 NUMBER);");
    assertTrue(shown.startsWith("CREATE TABLE \"HR\".\"EMP\""), shown);
    until("EMP altered", () -> columnExists("EMP", "NOTE") && columnExists("EMP", "N2"));

    // Create Index... on table EMP opens the create dialog of an index on EMP
    JMenuItem index = onEdt(() -> {
      menu.prepareShow(empCtx);
      return item(menu, "Create Index...");
    });
    assertTrue(index.isEnabled());
    SwingUtilities.invokeLater(index::doClick);
    assertEquals("CREATE INDEX HR.INDEX1 ON HR.EMP (ID)", runDialog("New Index", "CREATE INDEX HR.EMP_NOTE ON HR.EMP (NOTE)"));

    // On a table whose column needs quotes, the offered text quotes the column too; with its name deleted the
    // server refuses it, the dialog stays and nothing is made; with the name typed back OK makes the index
    Context mixedCtx = select(window, child(tree, tables, "Mixed"));
    JMenuItem mixedIndex = onEdt(() -> {
      menu.prepareShow(mixedCtx);
      return item(menu, "Create Index...");
    });
    SwingUtilities.invokeLater(mixedIndex::doClick);
    assertEquals("CREATE INDEX HR.INDEX1 ON HR.\"Mixed\" (\"Sal Amt\")", runDialog("New Index", "CREATE INDEX  ON HR.\"Mixed\" (\"Sal Amt\")"));
    String refused = Gui.press(null, "OK");
    assertTrue(refused.contains("ORA-00953: missing or invalid index name"), refused);
    assertEquals(null, Db.one(hr, "select 1 from all_ind_columns where table_name = 'Mixed'"));
    runDialog("New Index", "CREATE INDEX HR.INDEX1 ON HR.\"Mixed\" (\"Sal Amt\")");
    until("the index made", () -> Db.one(hr, "select 1 from all_ind_columns where table_name = 'Mixed' and column_name = 'Sal Amt'") != null);

    // Under Other Users, SYSTEM gets Edit... on HR's table (no error box stops the menu), which opens its
    // dialog; HR gets none on SCOTT's table
    Db.setup("navdlg", "scott", "create table bonus (id number)", "grant select on bonus to hr");
    TestHost.addConnection("navdlgsys", "system", "navdlg");
    Context sysEmp = select(window, NavTrees.path(tree, NavTrees.connectionNode(tree, "navdlgsys"), "Other Users", "HR", "Tables", "EMP"));
    JMenuItem otherEdit = onEdt(() -> {
      menu.prepareShow(sysEmp);
      return item(menu, "Edit...");
    });
    assertNotNull(otherEdit);
    SwingUtilities.invokeLater(otherEdit::doClick);
    Gui.press("Edit table HR.EMP", "Cancel");
    Context hrBonus = select(window, NavTrees.path(tree, NavTrees.connectionNode(tree, "navdlg"), "Other Users", "SCOTT", "Tables", "BONUS"));
    assertEquals(null, onEdt(() -> {
      menu.prepareShow(hrBonus);
      return item(menu, "Edit...");
    }));
  }

  /** An object made with New... in its open folder is listed there at once. */
  @Test
  void newObjectsAreListedInTheirOpenFolder() throws Exception
  {
    NavigatorWindow window = NavTrees.navigator();
    NavigatorTree tree = window.getTree();
    TestHost.addConnection("navnew", "hr", "navnew");
    // what an earlier run made goes first
    Db.setup("navnew", "hr", "drop sequence if exists s1", "drop view if exists v1");
    try
    {
      Db.setup("navnew", "hr", "drop procedure p1");
    }
    catch (java.sql.SQLException e)
    {
      // none left by an earlier run
    }
    String[][] jobs = { { "Sequences", "New Sequence", "CREATE SEQUENCE HR.S1", "S1" },
                        { "Views", "New View", "CREATE VIEW HR.V1 AS SELECT * FROM DUAL", "V1" },
                        { "Procedures", "New Procedure", "CREATE OR REPLACE PROCEDURE HR.P1 AS\nBEGIN\n  NULL;\nEND;", "P1" } };
    ContextMenu menu = DBNavigatorManager.getInstance().getContextMenu();
    for (String[] job : jobs)
    {
      NavigatorTreeNode folder = NavTrees.expand(tree, NavTrees.path(tree, NavTrees.connectionNode(tree, "navnew"), job[0]));
      Context ctx = select(window, folder);
      JMenuItem create = onEdt(() -> {
        menu.prepareShow(ctx);
        return item(menu, job[1] + "...");
      });
      SwingUtilities.invokeLater(create::doClick);
      runDialog(job[1], job[2]);
      until(job[3] + " listed", () -> NavTrees.labels(folder).contains(job[3]));
    }
  }

  /** Edit... on a sequence (which the driver's table metadata does not list) shows its DDL; OK runs the text. */
  @Test
  void editSequenceRunsItsStatement() throws Exception
  {
    NavigatorWindow window = NavTrees.navigator();
    NavigatorTree tree = window.getTree();
    TestHost.addConnection("navseq", "hr", "navseq");
    Db.setup("navseq", "hr", "create sequence if not exists sq1", "alter sequence sq1 increment by 1");
    NavigatorTreeNode seq = NavTrees.path(tree, NavTrees.connectionNode(tree, "navseq"), "Sequences", "SQ1");
    ContextMenu menu = DBNavigatorManager.getInstance().getContextMenu();
    Context ctx = select(window, seq);
    JMenuItem edit = onEdt(() -> {
      menu.prepareShow(ctx);
      return item(menu, "Edit...");
    });
    SwingUtilities.invokeLater(edit::doClick);
    String shown = runDialog("Edit sequence HR.SQ1", "ALTER SEQUENCE HR.SQ1 INCREMENT BY 10");
    assertTrue(shown.startsWith("CREATE SEQUENCE \"HR\".\"SQ1\""), shown);
    until("SQ1 altered", () -> {
      try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521/navseq", "hr", "hr");
           java.sql.ResultSet rs = c.createStatement().executeQuery("select increment_by from all_sequences where sequence_name = 'SQ1'"))
      {
        return rs.next() && rs.getInt(1) == 10;
      }
    });
  }

  /** The credential and database link dialogs: the folders of a schema offer their XML-declared Create actions. */
  @Test
  void schemaFoldersOfferTheirCreateActions() throws Exception
  {
    NavigatorWindow window = NavTrees.navigator();
    NavigatorTree tree = window.getTree();
    TestHost.addConnection("navcreate", "hr", "navcreate");
    NavigatorTreeNode conn = NavTrees.connectionNode(tree, "navcreate");
    ContextMenu menu = DBNavigatorManager.getInstance().getContextMenu();
    String[][] folders = { { "Credentials", "Create Credential..." }, { "Database Links", "Create Database Link..." } };
    for (String[] f : folders)
    {
      Context ctx = select(window, NavTrees.path(tree, conn, f[0]));
      JMenuItem item = onEdt(() -> {
        menu.prepareShow(ctx);
        return item(menu, f[1]);
      });
      assertNotNull(item, f[1]);
    }
  }

  /**
   * Other Users offers Create User... and Create Role...; a user offers Edit User..., which shows the
   * user's roles (DBA too, granted and revoked) and system privileges (granted and revoked) and whose OK changes the
   * password. The name is kept as typed, lower case too, an empty one is refused, and the user's own connection is the
   * user of that name. A password is kept as typed, unquoted too.
   */
  @Test
  void usersAndRolesFromTheOtherUsersFolder() throws Exception
  {
    NavigatorWindow window = NavTrees.navigator();
    NavigatorTree tree = window.getTree();
    String sys = TestHost.addConnection("navsec", "system", "navsec");
    Db.setup("navsec", "system", "drop schema if exists \"navu1\" cascade", "drop user if exists \"navu1\"", "drop role if exists NAVR1",
             "drop schema if exists navpu cascade", "drop user if exists navpu");
    NavigatorTreeNode users = NavTrees.path(tree, NavTrees.connectionNode(tree, "navsec"), "Other Users");

    // with no name or no password the server refuses the user; then it is made with the tablespace USERS, a quota on
    // it, DBA and two system privileges
    JDialog create = open(window, users, "Create User...", "Create User");
    onEdt(() -> {
      Gui.find(create, JComboBox.class, b -> "defTablespace".equals(b.getName())).setSelectedItem("USERS");
      List.of("USERS", "DBA", "CREATE SESSION", "CREATE TABLE").forEach(row -> check(create, row));
    });
    Gui.click(create, "OK");
    String refused = Gui.press(null, "OK");
    assertTrue(refused.contains("ORA-01741"), refused);
    field(create, "userName").setText("navu1");
    Gui.click(create, "OK");
    refused = Gui.press(null, "OK");
    assertTrue(refused.contains("ORA-01938"), refused);
    field(create, "userPass1").setText("p");
    field(create, "userPass2").setText("p");
    Gui.click(create, "OK");
    assertEquals(SecurityArb.getString("SQL_SUCCESS"), Gui.press(null, "OK"));
    Gui.click(create, "Close");
    assertEquals("CREATE SESSION,CREATE TABLE", Db.one(sys, "select listagg(privilege, ',') within group (order by privilege) from dba_sys_privs where grantee = 'navu1'"));
    NavigatorTreeNode navu1 = child(tree, users, "navu1");
    // a user who is no DBA sees every user and gets the server's errors
    String hr = TestHost.addConnection("navhr", "hr", "navsec");
    assertEquals("1", Db.one(hr, "select count(*) from all_users where username = 'navu1'"));
    assertEquals("ORA-01031: insufficient privileges",
                 assertThrows(java.sql.SQLException.class, () -> Db.sql(hr, "create user navx identified by x")).getMessage());
    assertEquals("ORA-01919: role 'NAVX' does not exist",
                 assertThrows(java.sql.SQLException.class, () -> Db.setup("navsec", "system", "grant navx to hr")).getMessage());
    Db.sql(hr, "create table navnn (id number not null)");
    assertEquals("ORA-01400: cannot insert NULL into (\"HR\".\"NAVNN\".\"ID\")", assertThrows(java.sql.SQLException.class,
        () -> Db.open(hr).prepareCall("BEGIN INSERT INTO \"HR\".\"NAVNN\" (\"ID\") VALUES (NULL); END;").execute()).getMessage());

    JDialog role = open(window, users, "Create Role...", "Create Role");
    field(role, "roleName").setText("NAVR1");
    Gui.click(role, "OK");
    Gui.press(null, "OK"); // success
    Gui.click(role, "Close");
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521/navsec", "system", "system");
         java.sql.ResultSet r = c.createStatement().executeQuery("select 1 from dba_roles where role = 'NAVR1'"))
    {
      assertTrue(r.next());
    }
    Db.setup("navsec", "system", "grant NAVR1 to \"navu1\"");

    // Edit User shows the role granted to the user, and its OK (which keeps the role a default one) runs
    JDialog edit = open(window, navu1, "Edit User...", "Edit User");
    assertEquals("navu1", field(edit, "userName").getText());
    JTable roles = Gui.find(edit, JTable.class);
    until("NAVR1 and DBA granted", () -> IntStream.range(0, roles.getRowCount())
        .filter(r -> List.of("NAVR1", "DBA").contains(roles.getValueAt(r, 0)) && Boolean.TRUE.equals(roles.getValueAt(r, 1))).count() == 2);
    onEdt(() -> roles.setValueAt(Boolean.FALSE, IntStream.range(0, roles.getRowCount()).filter(r -> "DBA".equals(roles.getValueAt(r, 0)))
        .findFirst().getAsInt(), 1));
    // and the system privileges granted to it; unticked, CREATE SESSION is revoked
    JTable privs = until("CREATE SESSION and CREATE TABLE granted", () -> Gui.find(edit, JTable.class, t -> IntStream.range(0, t.getRowCount())
        .filter(r -> List.of("CREATE SESSION", "CREATE TABLE").contains(t.getValueAt(r, 0)) && Boolean.TRUE.equals(t.getValueAt(r, 1))).count() == 2));
    onEdt(() -> privs.setValueAt(Boolean.FALSE, IntStream.range(0, privs.getRowCount()).filter(r -> "CREATE SESSION".equals(privs.getValueAt(r, 0)))
        .findFirst().getAsInt(), 1));
    field(edit, "userPass1").setText("q");
    field(edit, "userPass2").setText("q");
    Gui.click(edit, "OK");
    assertEquals(SecurityArb.getString("SQL_SUCCESS"), Gui.press(null, "OK"));
    Gui.click(edit, "Close");
    assertEquals("CREATE TABLE", Db.one(sys, "select listagg(privilege, ',') within group (order by privilege) from dba_sys_privs where grantee = 'navu1'"));
    // the changed password is the one the next logon takes
    DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521/navsec", "\"navu1\"", "q").close();

    // the user's own connection (its name quoted) makes and lists its table and procedure, has its roles and is its
    // session's user; unquoted, the name is no user's
    String own = TestHost.addConnection("navown", "\"navu1\"", "q", "navsec");
    Db.sql(own, "create table lt (id number)");
    child(tree, NavTrees.path(tree, NavTrees.connectionNode(tree, "navown"), "Tables"), "LT");
    NavigatorTreeNode procedures = NavTrees.path(tree, NavTrees.connectionNode(tree, "navown"), "Procedures");
    open(window, procedures, "New Procedure...", "New Procedure");
    String made = runDialog("New Procedure", null);
    assertTrue(made.startsWith("CREATE OR REPLACE PROCEDURE \"navu1\".PROCEDURE"), made);
    String procedure = made.substring(made.indexOf('.') + 1, made.indexOf(' ', made.indexOf('.')));
    child(tree, procedures, procedure);
    Db.sql(own, "grant execute on " + procedure + " to system");
    assertEquals("NAVR1", Db.one(own, "select listagg(granted_role, ',') within group (order by granted_role) from user_role_privs"));
    assertEquals("CREATE SESSION,CREATE TABLE", Db.one(own, "select listagg(privilege, ',') within group (order by privilege) from session_privs"));
    assertEquals("navu1", Db.one(own, "select sys_context('userenv', 'session_user') from dual"));
    assertEquals("ORA-01017: invalid username/password; logon denied", Db.refusal(TestHost.addConnection("navupper", "navu1", "q", "navsec")));
    Db.sql(sys, "create user navpu identified by Tiger");
    assertEquals("ORA-01017: invalid username/password; logon denied", Db.refusal(TestHost.addConnection("navpuup", "navpu", "TIGER", "navsec")));
    assertEquals(null, Db.refusal(TestHost.addConnection("navpu", "navpu", "Tiger", "navsec")));
  }

  /**
   * The Create User and Create Role dialogs show the server's errors of the statements that the database runs:
   * a right that only a DBA holds, a user's or role's name taken; a user that does not exist is named as the server names it.
   */
  @Test
  void userAndRoleDialogsShowTheServersErrors() throws Exception
  {
    NavigatorWindow window = NavTrees.navigator();
    NavigatorTree tree = window.getTree();
    TestHost.addConnection("naverrhr", "hr", "naverr");
    String sys = TestHost.addConnection("naverrsys", "system", "naverr");
    Db.setup("naverr", "system", "drop role if exists NAVR2", "create role NAVR2");
    NavigatorTreeNode hrUsers = NavTrees.path(tree, NavTrees.connectionNode(tree, "naverrhr"), "Other Users");
    NavigatorTreeNode sysUsers = NavTrees.path(tree, NavTrees.connectionNode(tree, "naverrsys"), "Other Users");
    String refused = create(window, hrUsers, "User", "navu2");
    assertTrue(refused.contains("ORA-01031: insufficient privileges") && !refused.contains("90040"), refused);
    refused = create(window, sysUsers, "User", "HR");
    assertTrue(refused.contains("ORA-01920: user name 'HR' conflicts with another user or role name"), refused);
    refused = create(window, sysUsers, "Role", "NAVR2");
    assertTrue(refused.contains("ORA-01921: role name 'NAVR2' conflicts with another user or role name"), refused);
    assertEquals("ORA-01918: user 'NOSUCH' does not exist",
                 assertThrows(java.sql.SQLException.class, () -> Db.sql(sys, "drop user nosuch")).getMessage());
  }

  /** Create User... or Create Role... from Other Users: the name (and a user's password) typed, OK; the message shown. */
  private static String create(NavigatorWindow window, NavigatorTreeNode users, String kind, String name) throws Exception
  {
    JDialog dialog = open(window, users, "Create " + kind + "...", "Create " + kind);
    field(dialog, kind.toLowerCase() + "Name").setText(name);
    if (kind.equals("User"))
    {
      field(dialog, "userPass1").setText("p");
      field(dialog, "userPass2").setText("p");
    }
    Gui.click(dialog, "OK");
    String shown = Gui.press(null, "OK");
    Gui.click(dialog, "Close");
    return shown;
  }

  /** The APEX folder lists the applications of the APEX dictionary; Quick DDL of one shows the server's error; Drop Application removes it. */
  @Test
  void apexFolderListsApplicationsAndDropsOne() throws Exception
  {
    NavigatorWindow window = NavTrees.navigator();
    NavigatorTree tree = window.getTree();
    TestHost.addConnection("navapex", "hr", "navapex");
    Db.setup("navapex", "hr", "select 1 from dual");
    Db.setup("navapex", "system", "delete from sys.apex_release", "delete from sys.apex_applications",
                   "insert into sys.apex_release values ('23.1.0')",
                   "insert into sys.apex_applications values ('WS1', 1234, 100, 'Orders', 'F100', 'HR')",
                   "insert into sys.apex_applications values ('WS1', 1234, 101, 'Stock', 'F101', 'HR')");
    NavigatorTreeNode apex = NavTrees.path(tree, NavTrees.connectionNode(tree, "navapex"), "APEX Applications");
    assertEquals(List.of("Orders", "Stock"), NavTrees.labels(NavTrees.expand(tree, apex)));
    NavigatorTreeNode orders = child(tree, apex, "Orders");

    // the export runs PL/SQL that the stand-in refuses: its error is shown, and the handler ends with it
    FutureTask<String> ddl = new FutureTask<String>(() -> DDLGenerator.getInstance().getDDL(new DBObject(orders.getElement())));
    new Thread(ddl).start();
    Gui.press(null, "OK");
    ExecutionException failed = assertThrows(ExecutionException.class, ddl::get);
    assertTrue(failed.getCause().getMessage().startsWith("ORA-06550"), failed.getCause().toString());

    Gui.click(open(window, orders, "Drop Application...", "Drop Application"), "Yes");
    until("Orders dropped", () -> List.of("Stock").equals(NavTrees.labels(apex)));
  }

  /**
   * Load Java... on the Java folder: a source file on the server is browsed in the database's directories, which list the
   * files of their folders, and the one picked fills the field; the database has no Java, as the program's error display tells.
   */
  @Test
  void loadJavaBrowsesTheServerAndTellsThatTheDatabaseHasNoJava() throws Exception
  {
    NavigatorWindow window = NavTrees.navigator();
    NavigatorTree tree = window.getTree();
    TestHost.addConnection("navjava", "hr", "navjava");
    JDialog load = open(window, NavTrees.path(tree, NavTrees.connectionNode(tree, "navjava"), "Java"), "Load Java...", "Load Java...");
    Path folder = Files.createTempDirectory("loadjava");
    Files.writeString(folder.resolve("Hello.java"), "public class Hello {}");
    Db.setup("navjava", "system", "create or replace directory JAVA_DIR as '" + folder + "'", "grant read on directory JAVA_DIR to hr");
    onEdt(() -> {
      Gui.all(load, JTextField.class).get(0).setText("Hello");
      Gui.all(load, JTextArea.class).get(0).setText("public class Hello {}");
      return null;
    });
    Gui.click(load, "OK");
    assertEquals("ORA-29538: Java not installed", Gui.press(null, "OK"));

    onEdt(() -> {
      Gui.all(load, JComboBox.class).get(0).setSelectedIndex(1); // Source file on the server
      return null;
    });
    Gui.click(load, "Browse...");
    JDialog browse = Gui.dialog(JDialog.class, "Edit Value");
    JComboBox<?> dirs = onEdt(() -> Gui.all(browse, JComboBox.class).get(0));
    onEdt(() -> {
      dirs.setSelectedItem(new BFILEDirectory("JAVA_DIR"));
      return null;
    });
    assertEquals(folder.toString(), onEdt(() -> ((BFILEDirectory) dirs.getSelectedItem()).getPath()));
    JComboBox<?> files = onEdt(() -> Gui.all(browse, JComboBox.class).get(1));
    assertEquals(List.of("Hello.java", "Select File"), onEdt(() -> List.of(files.getItemAt(0), files.getItemAt(1))));
    onEdt(() -> {
      files.setSelectedIndex(0);
      return null;
    });
    Gui.click(browse, "OK");
    until("the file picked", () -> "JAVA_DIR/Hello.java".equals(onEdt(() -> Gui.all(load, JTextField.class).get(1).getText())));
    Gui.click(load, "Cancel");
  }

  /** The dialog of that title that the context menu item of the node opens. */
  private static JDialog open(NavigatorWindow window, NavigatorTreeNode node, String item, String title) throws Exception
  {
    ContextMenu menu = DBNavigatorManager.getInstance().getContextMenu();
    Context ctx = select(window, node);
    // the menu of a right-click: its context holds the mouse event
    ctx.setEvent(new java.awt.event.MouseEvent(window.getTree().getTree(), java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, 1, true,
                                               java.awt.event.MouseEvent.BUTTON3));
    JMenuItem mi = onEdt(() -> {
      menu.prepareShow(ctx);
      return item(menu, item);
    });
    SwingUtilities.invokeLater(mi::doClick);
    return Gui.dialog(JDialog.class, title);
  }

  /** Ticks the first check box of the dialog's table row of that name (a role's Granted, a tablespace's Unlimited). */
  private static void check(Container c, String row)
  {
    for (JTable t : Gui.all(c, JTable.class))
    {
      IntStream.range(0, t.getRowCount()).filter(r -> row.equals(t.getValueAt(r, 0))).forEach(r -> t.setValueAt(Boolean.TRUE, r, 1));
    }
  }

  private static JTextField field(Container c, String name)
  {
    return Gui.all(c, JTextField.class).stream().filter(f -> name.equals(f.getName())).findFirst().orElse(null);
  }
}
