/*
 * Drives the role dialog against a live database through the system connection. A create run is
 * first refused for an empty name and then for passwords that differ. The test then grants
 * SEC_BASE on the roles tab, reads the SQL tab and commits. It confirms in the data dictionary
 * that SEC_NEW holds SEC_BASE and needs a password. A second dialog in EDIT mode gives SEC_BASE a
 * password. Each dialog runs on a worker through Gui.async, so its modal window blocks only that
 * future while the test finds the window, edits fields on the event thread and answers each
 * message box before the next step.
 */
package oracle.dbtools.raptor.conn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController.ObjectActionPostProcess;
import oracle.dbtools.raptor.dialogs.security.RoleDialog;
import oracle.dbtools.raptor.dialogs.security.SecurityArb;
import oracle.dbtools.raptor.dialogs.security.SubjectDialog.Operation;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;

import org.junit.jupiter.api.Test;

/**
 * The role dialog creates a role with its password and the roles granted to it, and gives a role a password;
 * passwords that differ and an empty name are refused.
 */
class RoleDialogTest
{
  @Test
  void createsRoleWithGrantedRole() throws Exception
  {
    String qualified = TestHost.addConnection("sec_system", "system", "connsec");
    Connection system = Db.open(qualified);
    try (Statement s = system.createStatement())
    {
      // Both roles are dropped first so a rerun starts from the same state; SEC_BASE is recreated
      // without a password, which the later NO check on it relies on.
      s.execute("drop role if exists sec_new");
      s.execute("drop role if exists sec_base");
      s.execute("create role sec_base");
    }
    AtomicBoolean posted = new AtomicBoolean();
    // Post-process hook handed to the dialog; it only records that it ran, and that flag is
    // checked after the successful OK.
    ObjectActionPostProcess post = new ObjectActionPostProcess(new ObjectAction())
    {
      @Override
      public void run()
      {
        posted.set(true);
      }
    };
    // showDialog does not return while the dialog is open, so it runs off the test thread and done
    // completes only after Close is clicked.
    Future<Object> done = Gui.async(() -> {
      new RoleDialog().showDialog(Operation.CREATE_NEW, system, (String) null, post);
      return null;
    });
    Window w = Gui.window(done, Window.class, x -> Gui.find(x, JTabbedPane.class) != null);
    // OK with the name still empty: the error box answered next must carry that database error
    // code in its text.
    Gui.click(w, "OK");
    String refused = Gui.press(null, "OK");
    assertTrue(refused.contains("ORA-01741"), refused);
    Gui.onEdt(() -> {
      Gui.find(w, JTextField.class, f -> "roleName".equals(f.getName())).setText("SEC_NEW");
      Gui.find(w, JPasswordField.class, f -> "rolePass1".equals(f.getName())).setText("a");
      Gui.find(w, JPasswordField.class, f -> "rolePass2".equals(f.getName())).setText("b");
    });
    // The name is now set but the passwords are "a" and "b", so the expected box is the dialog's
    // own mismatch message, not a database error.
    Gui.click(w, "OK");
    assertEquals(SecurityArb.getString(SecurityArb.PASSWORDS_NOT_MATCH), Gui.press(null, "OK"));

    Gui.onEdt(() -> {
      Gui.find(w, JPasswordField.class, f -> "rolePass2".equals(f.getName())).setText("a");
      // Tab 1 lists the roles that can be granted; the loop below ticks column 1 on the row whose
      // column 0 is SEC_BASE.
      Gui.find(w, JTabbedPane.class).setSelectedIndex(1);
    });
    Gui.onEdt(() -> {
      JTable roles = Gui.find(w, JTable.class);
      for (int i = 0; i < roles.getRowCount(); i++)
      {
        if ("SEC_BASE".equals(roles.getValueAt(i, 0)))
        {
          roles.setValueAt(Boolean.TRUE, i, 1);
        }
      }
      // Tab 3 shows the SQL that OK will run, read here before anything is committed.
      Gui.find(w, JTabbedPane.class).setSelectedIndex(3);
    });
    String sql = Gui.onEdt(() -> Gui.find(w, JTextComponent.class, t -> "sqlPanel".equals(t.getName())).getText());
    // Both statements are matched exactly, quoting and trailing space included, so a change to the
    // generated text fails here.
    assertTrue(sql.contains("CREATE ROLE \"SEC_NEW\" IDENTIFIED BY \"a\";") && sql.contains("GRANT \"SEC_BASE\" TO \"SEC_NEW\" ;"), sql);

    Gui.click(w, "OK");
    // A successful run shows SQL_SUCCESS, and only then is the post-process flag expected to be
    // set.
    assertEquals(SecurityArb.getString("SQL_SUCCESS"), Gui.press(null, "OK"));
    assertTrue(posted.get());
    try (Statement s = system.createStatement();
         ResultSet r = s.executeQuery("select granted_role from sys.dba_role_privs where grantee = 'SEC_NEW'"))
    {
      assertTrue(r.next());
      assertEquals("SEC_BASE", r.getString(1));
    }
    // the role made with a password requires it, the one made without does not
    try (Statement s = system.createStatement();
         ResultSet r = s.executeQuery("select role, password_required from sys.dba_roles where role in ('SEC_BASE', 'SEC_NEW') order by role"))
    {
      // Ordered by role, so the SEC_BASE row comes first and must say NO, then SEC_NEW with YES.
      assertTrue(r.next() && "SEC_BASE NO".equals(r.getString(1) + " " + r.getString(2)));
      assertTrue(r.next() && "SEC_NEW YES".equals(r.getString(1) + " " + r.getString(2)));
    }
    // Close lets showDialog return, so done completes; the 10 second bound fails the test rather
    // than hanging.
    Gui.click(w, "Close");
    done.get(10, TimeUnit.SECONDS);

    // the dialog in EDIT mode, as its caller would open it, gives SEC_BASE a password; NOT IDENTIFIED takes it off
    Future<Object> edit = Gui.async(() -> {
      // EDIT mode is given the existing role name where the create run passed null.
      new RoleDialog().showDialog(Operation.EDIT, system, "SEC_BASE", post);
      return null;
    });
    Window e = Gui.window(edit, Window.class, x -> Gui.find(x, JTabbedPane.class) != null);
    Gui.onEdt(() -> {
      Gui.find(e, JPasswordField.class, f -> "rolePass1".equals(f.getName())).setText("p");
      Gui.find(e, JPasswordField.class, f -> "rolePass2".equals(f.getName())).setText("p");
    });
    Gui.click(e, "OK");
    assertEquals(SecurityArb.getString("SQL_SUCCESS"), Gui.press(null, "OK"));
    Gui.click(e, "Close");
    edit.get(10, TimeUnit.SECONDS);
    assertEquals("YES", Db.one(qualified, "select password_required from sys.dba_roles where role = 'SEC_BASE'"));
    // The password is taken off with plain SQL, and the NO read back shows NOT IDENTIFIED clears
    // the requirement.
    Db.sql(qualified, "alter role sec_base not identified");
    assertEquals("NO", Db.one(qualified, "select password_required from sys.dba_roles where role = 'SEC_BASE'"));
    // Altering a role that does not exist raises an SQLException whose whole message is compared.
    assertEquals("ORA-01919: role 'SEC_NONE' does not exist",
                 assertThrows(SQLException.class, () -> Db.sql(qualified, "alter role sec_none not identified")).getMessage());
  }
}
